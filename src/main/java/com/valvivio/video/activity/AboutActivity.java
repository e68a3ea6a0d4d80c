/*
 * Shows an about/settings screen whose rows open other screens, run a manual update check, open
 * the feedback screen, or open this app's store listing. onCreate wires the toolbar and all eight
 * rows, then creates the feedback agent, syncs it and fills in the user's feedback profile. The
 * shared onClick picks the action by the clicked view's id. initFeedbackUserInfo merges the stored
 * login phone and the current user's name and gender into the agent's user info, then uploads it
 * on a background thread.
 */
package com.valvivio.video.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.utils.UpdateManager;
import com.valvivio.video.view.ToolBar;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate and then used by both onClick and initFeedbackUserInfo, so it is null
     * until onCreate runs.
     */
    FeedbackAgent mFeedbackAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ToolBar my_toolbar = (ToolBar) findViewById(R.id.my_toolbar);
        my_toolbar.setTitle(R.string.about_us);
        // The toolbar's left button only closes this screen.
        my_toolbar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // All eight rows share this activity's onClick, which dispatches on the view id.
        findViewById(R.id.about_us_rl).setOnClickListener(this);
        findViewById(R.id.feedback_rl).setOnClickListener(this);
        findViewById(R.id.copyright_rl).setOnClickListener(this);
        findViewById(R.id.manual_rl).setOnClickListener(this);
        findViewById(R.id.free_traffic_monthly_rl).setOnClickListener(this);
        findViewById(R.id.manual_check_update_rl).setOnClickListener(this);
        findViewById(R.id.share_yzb_rl).setOnClickListener(this);
        findViewById(R.id.comment_rl).setOnClickListener(this);

        String version = "V2.0.9";
        ((TextView) findViewById(R.id.version_name_tv)).setText(version);

        // The agent must exist before initFeedbackUserInfo runs, because that method reads and
        // writes the profile through it.
        mFeedbackAgent = new FeedbackAgent(this);
        mFeedbackAgent.sync();
        initFeedbackUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_us_rl:
                startActivity(new Intent(getApplicationContext(), AboutValvivioActivity.class));
                break;
            case R.id.copyright_rl:
                startActivity(CopyrightActivity.class);
                break;
            case R.id.manual_check_update_rl:
                UpdateManager.getInstance(this).checkVersionUpdate(true);
                break;
            case R.id.feedback_rl:
                mFeedbackAgent.startFeedbackActivity();
                break;
            case R.id.share_yzb_rl:
                startActivity(new Intent(this, ShareYzbActivity.class));
                break;
            case R.id.comment_rl:
                //መተግበሪያ ክፈት - 打开应用
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                // Targets this package's own listing in whatever app handles market URIs, and
                // NEW_TASK starts that app in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no installed app handles the URI, the exception is only logged and the tap
                // does nothing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.manual_rl:
                // Reuses the intent variable declared in the comment_rl case, since all cases
                // share one switch scope; WebViewActivity reads the page address under the
                // extra_key_url key.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("extra_key_url", "http://app.example/help/");
                startActivity(intent);
                break;
            case R.id.free_traffic_monthly_rl:
                intent = new Intent(this, FreeMonthlyTrafficActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Merges into any existing info, creating the info object or a map only when it is null, so
     * entries under other keys survive and only name and phone are overwritten. The phone falls
     * back to "" when no login number is stored.
     */
    private void initFeedbackUserInfo() {
        UserInfo info = mFeedbackAgent.getUserInfo();
        if (info == null) {
            info = new UserInfo();
        }
        Map<String, String> contact = info.getContact();
        if (contact == null) {
            contact = new HashMap<>();
        }
        contact.put("phone", Preferences.getInstance(this).getString("login_phone_number", ""));
        info.setContact(contact);

        Map<String, String> remark = info.getRemark();
        if (remark == null) {
            remark = new HashMap<>();
        }
        remark.put("name", YZBApplication.getUser_2().getName());
        remark.put("phone", Preferences.getInstance(this).getString("login_phone_number", ""));
        info.setRemark(remark);

        // The age group is always set to 1, whatever the user data holds.
        info.setAgeGroup(1);
        info.setGender(YZBApplication.getUser_2().getGender());
        mFeedbackAgent.setUserInfo(info);

        // The upload runs off the UI thread and is started only after setUserInfo, so it sends the
        // merged profile.
        new Thread() {
            @Override
            public void run() {
                mFeedbackAgent.updateUserInfo();
            }
        }.start();
    }
}
