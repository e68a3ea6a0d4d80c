package com.valvivio.video.activity;

import android.os.Bundle;
import android.view.View;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.view.ToolBar;

/**
 * Page of a topic that has nothing to show yet: the topic's title from "extra_topic_title" and
 * an empty notice.
 */
public class EmptyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
        toolBar.setTitle(getIntent().getStringExtra("extra_topic_title"));
        toolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
