package com.valvivio.video.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.miteto.roadmonitor.R;
import com.easemob.chat.EMChatManager;
import com.valvivio.video.activity.list.SearchUserListActivity;
import com.valvivio.video.base.BaseFragmentActivity;
import com.valvivio.video.base.TabManager;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.fragment.TabLiveMapFragment3;
import com.valvivio.video.fragment.TabMemberListFragment;
import com.valvivio.video.fragment.TabMyFragment;
import com.valvivio.video.fragment.TabVodCenterFragment3;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.offline.UploadFile.OfflineUploadThread;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.UpdateManager;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.MyRadioButton;

/**
 * Home screen with four tabs. The radio group is the visible tab bar and drives the TabHost by
 * tag; broadcasts can also switch tabs or toggle the unread message icon.
 */
public class HomeTabActivity extends BaseFragmentActivity {

    public static final int TAB_ID_CONCERN = R.id.tab_concern;
    public static final int TAB_ID_MINE = R.id.tab_my;
    public static final int TAB_ID_SQUARE = R.id.tab_square;
    public static final int TAB_ID_MESSAGE = R.id.tab_message;

    private static final String TAB_CONCERN = "action_tab_concern";
    private static final String TAB_MESSAGE = "action_tab_massage";
    private static final String TAB_SQUARE = "action_tab_square";
    private static final String TAB_MINE = "action_go_tab_mine";
    private TabHost mTabHost;
    /**
     * Set in onCreate and never cleared, so it holds the most recently created instance.
     */
    private static HomeTabActivity mainActivity;
    private boolean mIsCanExit;

    /**
     * Static so it outlives activity recreation; onCreate starts the thread at most once per
     * process.
     */
    private static OfflineUploadThread offlineUploadThread = null;//离线上传

    /**
     * Maps each radio button id to its tab tag and logs a statistic event under the tab's name.
     */
    private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.tab_concern: {
                    Utils.statisticEvent(HomeTabActivity.this.getApplicationContext(), "tab_concern");
                    mTabHost.setCurrentTabByTag(TAB_CONCERN);
                    break;
                }
                case R.id.tab_square: {
                    Utils.statisticEvent(HomeTabActivity.this.getApplicationContext(), "tab_square");
                    mTabHost.setCurrentTabByTag(TAB_SQUARE);
                     break;
                }
                case R.id.tab_message: {
                    Utils.statisticEvent(HomeTabActivity.this.getApplicationContext(), "tab_message");
                    mTabHost.setCurrentTabByTag(TAB_MESSAGE);
                    break;
                }
                case R.id.tab_my: {
                    Utils.statisticEvent(HomeTabActivity.this.getApplicationContext(), "tab_my");
                    mTabHost.setCurrentTabByTag(TAB_MINE);
                    break;
                }
            }
        }
    };


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TAB_SQUARE.equals(action) || TAB_SQUARE.equals(action)) {
                mTabHost.setCurrentTabByTag(TAB_SQUARE);
                // Checking the button also fires mCheckedChangeListener if it was unchecked, which
                // switches the tab again and logs the tab event.
                RadioButton rbtn = (RadioButton) findViewById(R.id.tab_square);
                rbtn.setChecked(true);
            } else if (TAB_CONCERN.equals(action)) {
                mTabHost.setCurrentTabByTag(TAB_CONCERN);
                RadioButton rbtn = (RadioButton) findViewById(R.id.tab_concern);
                rbtn.setChecked(true);
            } else if (TAB_MESSAGE.equals(action)){
                mTabHost.setCurrentTabByTag(TAB_MESSAGE);
                RadioButton rbtn = (RadioButton) findViewById(R.id.tab_message);
                rbtn.setChecked(true);
            } else if (TAB_MINE.equals(action)) {
                mTabHost.setCurrentTabByTag(TAB_MINE);
                RadioButton rbtn = (RadioButton) findViewById(R.id.tab_my);
                rbtn.setChecked(true);
            } else if ("action_show_new_message_icon".equals(action)) {
                findViewById(R.id.message_unread_tip_iv).setVisibility(View.VISIBLE);
            } else if ("action_hide_new_message_icon".equals(action)) {
                // The icon is hidden only when there are no unread messages and the message tab is
                // not the current tab; otherwise it is left as it is.
                if(EMChatManager.getInstance().getUnreadMsgsCount() == 0 && !mTabHost.getCurrentTabTag().equals(TAB_MESSAGE)){
                    findViewById(R.id.message_unread_tip_iv).setVisibility(View.GONE);
                }

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it during its own onCreate.
        mIsActionBarColorStatusBar = true;
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_home);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Required before adding tabs to a TabHost obtained through findViewById.
        mTabHost.setup();
        TabManager tabManager = new TabManager(this, mTabHost, R.id.real_tab_content);
        // Tags must match the TAB_* constants used by setCurrentTabByTag. Indicators are empty
        // because the radio group stands in for the tab bar.
        tabManager.addTab(mTabHost.newTabSpec(TAB_CONCERN).setIndicator(""),
                TabVodCenterFragment3.class, null);
        tabManager.addTab(mTabHost.newTabSpec(TAB_SQUARE).setIndicator(""),
                TabLiveMapFragment3.class, null);
        tabManager.addTab(mTabHost.newTabSpec(TAB_MESSAGE).setIndicator(""),
                TabMemberListFragment.class, null);
        tabManager.addTab(mTabHost.newTabSpec(TAB_MINE).setIndicator(""),
                TabMyFragment.class, null);
        ((RadioGroup) findViewById(R.id.tab_bar_radio_group)).setOnCheckedChangeListener(mCheckedChangeListener);

        findViewById(R.id.tab_live).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.statisticEvent(HomeTabActivity.this.getApplicationContext(), "live");
                startActivity(new Intent(HomeTabActivity.this.getApplicationContext(), RecorderActivity.class));
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(TAB_SQUARE);
        filter.addAction(TAB_CONCERN);
        filter.addAction(TAB_SQUARE);
        filter.addAction(TAB_MESSAGE);
        filter.addAction(TAB_MINE);
        filter.addAction("action_show_new_message_icon");
        filter.addAction("action_hide_new_message_icon");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, filter);

        // The radio check below runs afterwards, and its listener can switch the tab again.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        // The extra must be the id of a MyRadioButton in this layout, or the cast fails. The
        // default here is the square tab; onNewIntent defaults to the concern tab.
        int tabId = getIntent().getIntExtra("extra_tab_id", R.id.tab_square);
        ((MyRadioButton)findViewById(tabId)).setChecked(true);
        // Forwards the launching Intent with all its extras. setClass changes the object returned
        // by getIntent().
        if ("action_go_search_user".equals(getIntent().getAction())) {
            Intent intent = getIntent();
            intent.setClass(this, SearchUserListActivity.class);
            startActivity(intent);
        } else if ("action_go_play_video".equals(getIntent().getAction())) {
            Intent intent = getIntent();
            intent.setClass(this, PlayerActivity.class);
            startActivity(intent);
        }

        // 启动离线上传线程，只启动一次
        if(offlineUploadThread == null){
            // Later onCreate calls only log, because the static field is never reset here.
            offlineUploadThread = new OfflineUploadThread(HomeTabActivity.this);
            new Thread(offlineUploadThread).start();
        }else{
            BaseType.log("offlineUploadThread is running");
        }

        // With no known location, offers to open settings. Cancel only closes the dialog.
        if(ApiHelper.getInstance(this).getLocation(this) == null){
            new AlertDialog.Builder(this).setTitle("定位").setMessage("是否打开GPS")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the general settings screen, not a location-specific one.
                            Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(mIntent);
                        }}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }}).show();
        }

        //检查更新
        UpdateManager.getInstance(this).checkVersionUpdate(false);
    }

    /**
     * Returns the last instance whose onCreate ran.
     */
    public static Activity getIns(){
        return mainActivity;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The icon shows when the preference flag is set or unread messages exist, but never while
        // the message tab is current.
        if((Preferences.getInstance(this).getBoolean("is_ignore_update", false)||EMChatManager.getInstance().getUnreadMsgsCount() > 0)
                && !mTabHost.getCurrentTabTag().equals(TAB_MESSAGE)){
            findViewById(R.id.message_unread_tip_iv).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.message_unread_tip_iv).setVisibility(View.GONE);

        }}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int tabId = intent.getIntExtra("extra_tab_id",R.id.tab_concern);
        ((MyRadioButton)findViewById(tabId)).setChecked(true);
        // Makes later getIntent() calls return this intent instead of the launching one.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast. mIsCanExit is never reset, so every later press
        // exits.
        if (mIsCanExit) {
            super.onBackPressed();
        } else {
            SingleToast.show(this, R.string.msg_click_again_to_exit);
            mIsCanExit = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

}
