package com.valvivio.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.list.FirstRecommendUserListActivity;
import com.valvivio.video.base.BaseActivity;

/**
 * Shown once after registration: go to the recommended users to follow (which then open the home
 * screen), or skip straight to the home screen.
 */
public class GuideFollowFriendsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_follow_friends);
        findViewById(R.id.guide_follow_btn).setOnClickListener(this);
        findViewById(R.id.guide_skip_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_follow_btn:
                startActivity(new Intent(this, FirstRecommendUserListActivity.class));
                break;
            case R.id.guide_skip_btn:
                startActivity(new Intent(this, HomeTabActivity.class));
                break;
        }
        finish();
    }
}
