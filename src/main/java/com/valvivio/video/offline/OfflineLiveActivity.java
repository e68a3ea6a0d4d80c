/*
 * Hosts the offline recording screen as a tab container with three tabs: recorded files, the
 * recorder and uploads. Each tab shows a separate activity started from its intent. onCreate keeps
 * the screen on and sets the layout, then builds the intents before adding the tabs, because
 * initSubTabs reads the tabHost and intents that initTabActivitis fills in. Each tab indicator is
 * a view built in code by composeLayout or composeLayout1.
 */
package com.valvivio.video.offline;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.offline.LocalFile.OfflineLocalFileListActivity;
import com.valvivio.video.offline.RecordFile.OfflineRecordActivity;
import com.valvivio.video.offline.UploadFile.OfflineUploadFileListActivity;

/**
 * 易直播离线录制Activity
 */
public class OfflineLiveActivity extends TabActivity {

    private TabHost tabHost = null;
    private Intent localFileActivity = null;
    private Intent recorderActivity = null;
    private Intent uploadFileActivity = null;
    private OfflineLiveActivity mainActivity;
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag keeps the display awake for as long as this window is visible, which covers the
        // embedded recorder tab.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_offline_live);

        mainActivity = this;

        initTabActivitis();
        initSubTabs();
    }

    private void initTabActivitis() {
        // As TabActivity expects, the layout must contain a TabHost with the framework id
        // android.R.id.tabhost. Otherwise findViewById returns null and adding tabs fails.
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        localFileActivity = new Intent(this, OfflineLocalFileListActivity.class);
        recorderActivity = new Intent(this, OfflineRecordActivity.class);
        uploadFileActivity = new Intent(this, OfflineUploadFileListActivity.class);
    }

    /**
     * Builds a tab indicator as a vertical stack: a line image that is invisible but still takes
     * up space, the given icon, then the label. Margins and padding are in pixels, so positions
     * shift with screen density, while the text size of 14 is in scaled pixels.
     */
    public View composeLayout(String Label, int Icon_ID) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView bg = new ImageView(this);
        bg.setImageResource(R.drawable.greenline);
        // INVISIBLE rather than GONE keeps the image's height in the layout, so the icon sits
        // below the space the image reserves.
        bg.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams bglayoutParam = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // 图片位置
        bglayoutParam.setMargins(97, 0, 0, 0);

        ImageView icon = new ImageView(this);
        icon.setImageResource(Icon_ID);
        LinearLayout.LayoutParams iconlayoutParam = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // A left margin of 152 pixels and a top margin of 30 pixels set the icon's place in the
        // tab; the label's 100-pixel left padding is tuned to sit near it.
        iconlayoutParam.setMargins(152, 30, 0, 0);
        layout.addView(bg, bglayoutParam);
        layout.addView(icon, iconlayoutParam);

        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        text.setText(Label);
        text.setTextColor(Color.BLACK);
        text.setTextSize(14);

        /**
         * 文字位置
         */
        text.setPadding(100, 0, 0, 0);
        LinearLayout.LayoutParams textlayoutParam = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(text, textlayoutParam);
        return layout;
    }


    /**
     * Builds the same stack as composeLayout. The only difference is the label's top padding of 15
     * pixels instead of 0, which pushes the text lower. It is used only for the first tab.
     */
    public View composeLayout1(String Label, int Icon_ID) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView bg = new ImageView(this);
        LinearLayout.LayoutParams bglayoutParam = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        bglayoutParam.setMargins(97, 0, 0, 0);
        bg.setImageResource(R.drawable.greenline);
        bg.setVisibility(View.INVISIBLE);

        ImageView icon = new ImageView(this);
        icon.setImageResource(Icon_ID);
        LinearLayout.LayoutParams iconlayoutParam = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        iconlayoutParam.setMargins(152, 30, 0, 0);
        layout.addView(bg, bglayoutParam);
        layout.addView(icon, iconlayoutParam);

        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        text.setText(Label);
        text.setTextColor(Color.BLACK);
        text.setTextSize(14);
        /**
         * 文字位置
         */
        text.setPadding(100, 15, 0, 0);
        LinearLayout.LayoutParams textlayoutParam = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(text, textlayoutParam);
        return layout;
    }

    /**
     * Tabs are added in this order, so the recorded-files tab gets index 0 and is shown first.
     * Each tab's tag comes from a string resource, while its visible label is a literal.
     */
    private void initSubTabs() {
        //录制成功
        TabHost.TabSpec localFileSpec =
                tabHost.newTabSpec(getString(R.string.title_activity_offline_local_file))
                        .setIndicator(composeLayout1("录制成功", R.drawable.chat_item_file))
                        .setContent(localFileActivity);

        tabHost.addTab(localFileSpec);


        //录制视频
        TabHost.TabSpec recorderSpec =
                tabHost.newTabSpec(getResources().getString(R.string.title_activity_offline_recorder))
                        .setIndicator(composeLayout("录制视频", R.drawable.tab_live_bond))
                        .setContent(recorderActivity);

        tabHost.addTab(recorderSpec);

        //上传视频
        TabHost.TabSpec uploadFileSpec =
                tabHost.newTabSpec(getResources().getString(R.string.title_activity_offline_upload_file))
                        .setIndicator(composeLayout("上传视频", R.drawable.watch_icon_share))
                        .setContent(uploadFileActivity);

        tabHost.addTab(uploadFileSpec);
    }
}
