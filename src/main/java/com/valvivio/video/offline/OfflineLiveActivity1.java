/*
 * Shows the same three offline sections as swipeable pages: a ViewPager holds the recorded,
 * recording and upload fragments alongside a custom bar of three tab views. Tapping a tab moves
 * the pager to its page. The pager's page-selected callback then calls switchTab, which shows only
 * the matching indicator, so taps and swipes end in the same indicator state. The fragment list is
 * filled before the adapter is attached, because the adapter reads its size and items from that
 * list.
 */
package com.valvivio.video.offline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.offline.fragment.RecordSuccessFragment;
import com.valvivio.video.offline.fragment.RecordVideoFragment;
import com.valvivio.video.offline.fragment.UploadVideoFragment;
import com.valvivio.video.view.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 易直播离线录制Activity
 */
public class OfflineLiveActivity1 extends BaseActivity implements View.OnClickListener {

    private List<Fragment> fragmentList;
    private MyPagerAdapter adapter;
    private ViewPager viewPager;
    private Fragment recordSuccessFragment;//录制成功的界面
    private Fragment recordVideoFragment;//录制视频
    private Fragment uploadVideoFragment;//上传视频

    private View tab_1, tab_2, tab_3;
    private ImageView tab_img_1, tab_img_2, tab_img_3;
    private TextView tab_tv_1, tab_tv_2, tab_tv_3;
    private View tab_indictor_1, tab_indictor_2, tab_indictor_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_layout);
        findViews();
    }

    private void findViews() {
        ToolBar my_toolbar = (ToolBar) findViewById(R.id.my_toolbar);
        my_toolbar.setTitle("易视宝");
        // The toolbar's left action closes this activity.
        my_toolbar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) this.findViewById(R.id.viewPager);

        tab_1 = this.findViewById(R.id.tab_1);
        tab_1.setOnClickListener(this);
        tab_img_1 = (ImageView) this.findViewById(R.id.tab_img_1);
        tab_tv_1 = (TextView) this.findViewById(R.id.tab_tv_1);
        tab_indictor_1 = this.findViewById(R.id.tab_indictor_1);

        tab_2 = this.findViewById(R.id.tab_2);
        tab_2.setOnClickListener(this);
        tab_img_2 = (ImageView) this.findViewById(R.id.tab_img_2);
        tab_tv_2 = (TextView) this.findViewById(R.id.tab_tv_2);
        tab_indictor_2 = this.findViewById(R.id.tab_indictor_2);

        tab_3 = this.findViewById(R.id.tab_3);
        tab_3.setOnClickListener(this);
        tab_img_3 = (ImageView) this.findViewById(R.id.tab_img_3);
        tab_tv_3 = (TextView) this.findViewById(R.id.tab_tv_3);
        tab_indictor_3 = this.findViewById(R.id.tab_indictor_3);

        // The list order fixes the page indices: 0 is recorded, 1 is recording and 2 is upload.
        // These match tab_1 to tab_3 in onClick and switchTab.
        recordSuccessFragment = new RecordSuccessFragment();
        recordVideoFragment = new RecordVideoFragment();
        uploadVideoFragment = new UploadVideoFragment();

        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(recordSuccessFragment);
        fragmentList.add(recordVideoFragment);
        fragmentList.add(uploadVideoFragment);

        adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // The page listener is attached only after this line, and selecting page 0 on a new pager
        // reports no change. So switchTab(0) is called directly to show the first indicator.
        viewPager.setCurrentItem(0);
        switchTab(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                switchTab(pos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    // 选中和未选中时候的底部资源信息切换
    private void switchTab(int position) {
        // The default branch covers page 2 and any other index, so an unexpected position lights
        // the third indicator. For example, swiping from page 0 to 1 runs case 1, which shows
        // indicator 2 and hides indicators 1 and 3.
        switch (position) {
            case 0:

                tab_indictor_1.setVisibility(View.VISIBLE);
                tab_indictor_2.setVisibility(View.GONE);
                tab_indictor_3.setVisibility(View.GONE);
                break;
            case 1:

                tab_indictor_1.setVisibility(View.GONE);
                tab_indictor_2.setVisibility(View.VISIBLE);
                tab_indictor_3.setVisibility(View.GONE);
                break;
            default:

                tab_indictor_1.setVisibility(View.GONE);
                tab_indictor_2.setVisibility(View.GONE);
                tab_indictor_3.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the pager is moved here. The indicator is updated in onPageSelected once the page
        // actually changes, so tapping the current tab changes nothing visible.
        switch (view.getId()) {
            case R.id.tab_1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_3:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Hands back the fragments already created in fragmentList rather than making new ones per
     * position. The count is the list size, which is three here.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);

        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
