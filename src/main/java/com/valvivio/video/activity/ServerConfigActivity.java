/*
 * Lets the user set the server host and port. The fields are prefilled from Preferences when a
 * hostname is stored, and otherwise from the ApiConstant defaults. Save applies the values to
 * ApiConstant, persists them, shows a toast and closes the screen. A port that is empty, not a
 * number, or 0 falls back to ApiConstant.SERVER_HOSTPORT for storage and to the one-argument
 * setYLBHost.
 */
package com.valvivio.video.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.view.ToolBar;

public class ServerConfigActivity extends BaseActivity {

	private ServerConfigActivity mainActivity = null;
	
	private View saveButton = null;
	private EditText etHostName = null;
	private EditText etHostPort = null;
	private Preferences preferences = null;
	private ToolBar mToolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_server_config);

		// Kept so the anonymous listeners can pass the activity as a Context.
		mainActivity = this;

		initViews();
	}

	private void initViews() {
        mToolBar = (ToolBar)findViewById(R.id.my_toolbar);
        mToolBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
            }
        });

		// 保存 返回IP地址,配置信息
		saveButton = findViewById(R.id.server_addr_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Trimmed only; an empty hostname is applied and stored as it is.
				String hostname = etHostName.getText().toString().trim();
				int hostport;
				// an empty or invalid port falls back to the default one
				try {
					hostport = Integer.parseInt(etHostPort.getText().toString().trim());
				} catch (NumberFormatException e) {
					// Example: "abc" or "" becomes 0 and takes the default-port branch, while
					// "8080" becomes 8080; a negative number parses and is used as given.
					hostport = 0;
				}
				
				if(hostport == 0){
                    ApiConstant.setYLBHost(hostname);
					Preferences.getInstance(mainActivity).storageServerInfo(hostname,ApiConstant.SERVER_HOSTPORT);
				} else {
                    ApiConstant.setYLBHost(hostname, hostport);
					Preferences.getInstance(mainActivity).storageServerInfo(hostname,hostport);
				}
				Toast.makeText(mainActivity, R.string.ok_str,Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		// The listener reads these fields only on a click, which cannot happen before onCreate has
		// assigned them.
		etHostName = (EditText) findViewById(R.id.server_addr_hostname);
		etHostPort = (EditText) findViewById(R.id.server_addr_hostport);
		if(Preferences.getInstance(mainActivity).getServerHostname() != null){
			etHostName.setText(Preferences.getInstance(mainActivity).getServerHostname());
			// The stored port is shown only when a stored hostname exists, because the check tests
			// only the hostname.
			etHostPort.setText(""+Preferences.getInstance(mainActivity).getServerHostport());
		} else {
			etHostName.setText( ApiConstant.SERVER_HOSTNAME);
			etHostPort.setText("" + ApiConstant.SERVER_HOSTPORT);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
