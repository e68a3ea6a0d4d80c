/*
 * Shows the about screen under a toolbar whose left button closes it, and fills the version text
 * from BuildConfig.VERSION_NAME with a "V" prefix.
 */
package com.valvivio.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miteto.roadmonitor.BuildConfig;
import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.view.ToolBar;

/**
 * "About us": the app's name, version and a short description of the company.
 */
public class AboutValvivioActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_valvivio);
        ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
        toolBar.setTitle(R.string.about_us);
        // The left toolbar button only finishes this activity and returns to the caller.
        toolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.about_version_tv)).setText("V" + BuildConfig.VERSION_NAME);
    }
}
