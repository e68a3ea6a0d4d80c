/*
 * Shows the fixed text layout under a toolbar titled for the terms of service and privacy policy;
 * the toolbar's left button closes the screen.
 */
package com.valvivio.video.activity;

import android.os.Bundle;
import android.view.View;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.view.ToolBar;

/**
 * The terms of service and privacy text, opened from the register and password screens.
 */
public class TextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
        toolBar.setTitle("服务条款和隐私政策");
        toolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
