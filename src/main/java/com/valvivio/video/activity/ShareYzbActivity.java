/*
 * Lets the user type a message and share it through the system chooser as a text/plain ACTION_SEND
 * intent with a fixed title extra. Pressing send with an empty field does nothing.
 */
package com.valvivio.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;

public class ShareYzbActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.share_yzb);
		setContentView(R.layout.activity_share_yzb);
		final EditText shareContentEt = (EditText) findViewById(R.id.share_yzb_et);
		Button sendBtn = (Button) findViewById(R.id.share_yzb_btn);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String share = shareContentEt.getText().toString();
				// Empty input starts no intent and shows no message.
				if(!TextUtils.isEmpty(share)) {
					Intent textIntent = new Intent(Intent.ACTION_SEND);
					textIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.common_share_message));
					textIntent.putExtra(Intent.EXTRA_TEXT, share);
					textIntent.setType("text/plain");
					// createChooser makes the system show its app picker each time instead of
					// reusing a default app.
					startActivity(Intent.createChooser(textIntent, getString(R.string.share_yzb_by_app)));
				}
			}
		});
	}
}
