/*
 * Shows three check boxes for push notices, fills them from the server, then sends every change
 * back. listen attaches the change listener only after the load request ends, whatever its
 * outcome, so filling in the stored values never fires an edit request. Each change sends the
 * current state of all three boxes in one request. A successful edit is silent, and errors show a
 * toast.
 */
package com.valvivio.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.UserSettingEntity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.ToolBar;

/**
 * Push settings: notices of lives, of new followers, and do-not-disturb. The stored settings are
 * loaded first; every change sends all three.
 */
public class PushNoticeSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox mLiveCb;
    private CheckBox mFollowCb;
    private CheckBox mDisturbCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notice_setting);
        ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
        toolBar.setTitle("推送设置");
        toolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLiveCb = (CheckBox) findViewById(R.id.setting_live_cb);
        mFollowCb = (CheckBox) findViewById(R.id.setting_follow_cb);
        mDisturbCb = (CheckBox) findViewById(R.id.setting_disturb_cb);

        ApiHelper.getInstance(this).userSettingInfo(new MyRequestCallBack<UserSettingEntity>() {
            @Override
            public void onSuccess(UserSettingEntity result) {
                // The server marks an enabled setting with 1, and any other value leaves its box
                // unchecked; a null result keeps the layout's defaults.
                if (result != null) {
                    mLiveCb.setChecked(result.getLive() == 1);
                    mFollowCb.setChecked(result.getFollow() == 1);
                    mDisturbCb.setChecked(result.getDisturb() == 1);
                }
                // Listening starts only after setChecked, because otherwise loading each value
                // would trigger onCheckedChanged and send back what was just read.
                listen();
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(getApplicationContext(), errorInfo);
                // The boxes still become editable after a failed load, starting from the layout's
                // defaults.
                listen();
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
                listen();
            }
        });
    }

    private void listen() {
        mLiveCb.setOnCheckedChangeListener(this);
        mFollowCb.setOnCheckedChangeListener(this);
        mDisturbCb.setOnCheckedChangeListener(this);
    }

    /**
     * buttonView and isChecked are ignored; all three boxes are read so one request carries the
     * full state, e.g. live on, follow just unchecked and disturb off sends (true, false, false).
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ApiHelper.getInstance(this).userEditSetting(mLiveCb.isChecked(), mFollowCb.isChecked(), mDisturbCb.isChecked(),
                new MyRequestCallBack<String>() {
                    // Nothing to do on success, since the boxes already show the new state.
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        SingleToast.show(getApplicationContext(), errorInfo);
                    }

                    @Override
                    public void onFailure(String msg) {
                        NetworkUtil.handleRequestFailed(msg);
                    }
                });
    }
}
