/*
 * Downloads the file attached to a chat message from its remote URL to the message's local path,
 * shows progress and then asks another app to open the file. Each download callback posts its work
 * to the UI thread because it touches views or finishes the activity.
 */
package com.valvivio.video.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.miteto.roadmonitor.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.valvivio.video.base.BaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载文件
 *
 * 下载完成后，用其他app打开
 */
public class ShowNormalFileActivity extends BaseActivity {
	private ProgressBar progressBar;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		FileMessageBody messageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
		file = new File(messageBody.getLocalUrl());

		Map<String, String> maps= new HashMap<String, String>();
		// The share-secret header is sent only when the message carries a secret; otherwise the
		// map stays empty.
		if(!TextUtils.isEmpty(messageBody.getSecret())){
			maps.put("share-secret", messageBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
			}

			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}

			@Override
			public void onError(final int error, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failed download deletes whatever was written at the local path, then
						// shows the failure text with the SDK message appended; the activity
						// closes in every outcome.
						if (file != null && file.exists() && file.isFile()) {
							file.delete();
						}
						String failedText = getResources().getString(R.string.Failed_to_download_file);
						Toast.makeText(ShowNormalFileActivity.this, failedText + msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}

		});
	}
}
