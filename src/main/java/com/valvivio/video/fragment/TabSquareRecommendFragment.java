/*
 * Hosts a two-page pager of live and schedule lists under two title views and a dot indicator. The
 * adapter is made in onCreate, and the view is inflated once and then reused. updateTitleState
 * highlights the current page's title after a start, after a swipe forwarded by the indicator, or
 * after a title tap. PAGE_LIVE_INDEX and PAGE_SCHEDULE_INDEX must match the order in which the
 * adapter adds its fragments.
 */
package com.valvivio.video.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miteto.roadmonitor.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.valvivio.video.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现视频主页推荐和点播页面的Fragment
 */
public class TabSquareRecommendFragment extends BaseFragment {

    private ViewPager mViewPager;
    private RecommendPagerAdapter mPagerAdapter;

    private static final int PAGE_LIVE_INDEX = 0;
    private static final int PAGE_SCHEDULE_INDEX = 1;
    /**
     * Offscreen limit for the pager; with only two pages, both fragments stay alive.
     */
    private static final int VIEW_PAGE_SIZE = 2;

    private View mRecommendView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate because the adapter's constructor needs the child fragment manager. It must exist
        // before onCreateView attaches it to the pager.
        mPagerAdapter = new RecommendPagerAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A later call returns the existing view, so the pager and its selected page are reused
        // and the wiring below is skipped.
        if (mRecommendView != null) {
            return mRecommendView;
        }

        mRecommendView = inflater.inflate(R.layout.fragment_square_recommend, container, false);

        mRecommendView.findViewById(R.id.title_live_tv).setOnClickListener(mOnClickListener);
        mRecommendView.findViewById(R.id.title_schedule_tv).setOnClickListener(mOnClickListener);

        CirclePageIndicator indicator = (CirclePageIndicator) mRecommendView.findViewById(R.id.indicator);
        mViewPager = (ViewPager) mRecommendView.findViewById(R.id.recommend_vp);

        // A newly inflated pager has no adapter, so the limit and adapter are set here.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setOffscreenPageLimit(VIEW_PAGE_SIZE);
            mViewPager.setAdapter(mPagerAdapter);
        }

        indicator.setViewPager(mViewPager);
        // After setViewPager the indicator holds the pager's listener, so page events reach the
        // adapter through the indicator.
        indicator.setOnPageChangeListener(mPagerAdapter);

        return mRecommendView;
    }

    @Override
    public void onStart() {
        super.onStart();

        updateTitleState();
    }

    /**
     * Selects the current page's title and clears the other; an item other than 0 or 1 leaves both
     * unchanged. Needs onCreateView to have set mViewPager and mRecommendView.
     */
    private void updateTitleState() {

        if (mViewPager.getCurrentItem() == PAGE_LIVE_INDEX) {
            mRecommendView.findViewById(R.id.title_live_tv).setSelected(true);
            mRecommendView.findViewById(R.id.title_schedule_tv).setSelected(false);
        }

        else if (mViewPager.getCurrentItem() == PAGE_SCHEDULE_INDEX) {
            mRecommendView.findViewById(R.id.title_live_tv).setSelected(false);
            mRecommendView.findViewById(R.id.title_schedule_tv).setSelected(true);
        }
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A title tap switches the page and updates the highlight; tapping title_schedule_tv
            // moves to item 1 and selects only that title.
            switch (v.getId()) {
                case R.id.title_live_tv:
                    mViewPager.setCurrentItem(PAGE_LIVE_INDEX);
                    updateTitleState();
                    break;
                case R.id.title_schedule_tv:
                    mViewPager.setCurrentItem(PAGE_SCHEDULE_INDEX);
                    updateTitleState();
                    break;
            }
        }
    };

    private class RecommendPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private List<Fragment> fragmentList;

        public RecommendPagerAdapter() {
            // Pages belong to this fragment's child fragment manager, so they follow this
            // fragment's lifecycle.
            super(getChildFragmentManager());
            fragmentList = new ArrayList<Fragment>();

            TabSquareLiveFragment liveFragment = new TabSquareLiveFragment();
            // The live page receives list type 1 before the pager can show it.
            liveFragment.setListType(1);
            TabSquareScheduleFragment scheduleFragment = new TabSquareScheduleFragment();

            fragmentList.add(liveFragment);
            fragmentList.add(scheduleFragment);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int pos) {
            return fragmentList.get(pos);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateTitleState();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }



}
