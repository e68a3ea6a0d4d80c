/*
 * Hosts a pager-based live center screen. The fragment builds its adapter once in onCreate,
 * inflates and wires its layout once in onCreateView, and keeps three title views' selected state
 * in step with the pager's current page. Title clicks move the pager to a fixed index and then
 * refresh the titles. Page swipes reach the same refresh through the adapter, which is also the
 * page-change listener registered on the circle indicator. updateTitleState reads mViewPager and
 * squareView, so it relies on onCreateView having run before onStart calls it.
 */
package com.valvivio.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miteto.recorder.demo.RecorderDemoActivity;
import com.miteto.roadmonitor.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.valvivio.video.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabLiveCenterMainFragment extends BaseFragment {
    /**
     * Page indices shared by the click handler and updateTitleState; each title view maps to one
     * of them.
     */
    private static final int PAGE_RECOMMEND_INDEX = 0;
    private static final int PAGE_NOW_INDEX = 1;
    private static final int PAGE_TOPIC_INDEX = 2;

    private ViewPager mViewPager;

    private SquarePagerAdapter mPagerAdapter;

    /**
     * Root view cached across onCreateView calls, so the layout and its listeners are built only
     * once per fragment instance.
     */
    private View squareView;

    /**
     * Offscreen page limit: one page on each side of the current one is kept alive.
     */
    private static final int VIEW_PAGE_SIZE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView, so a reused cached view and its pager keep the
        // same adapter.
        mPagerAdapter = new SquarePagerAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On a repeat call the cached view is returned as is, since its listeners and adapter are
        // already attached.
        if (squareView != null) {
            return squareView;
        }

        squareView = inflater.inflate(R.layout.fragment_live_center_main, container, false);

        squareView.findViewById(R.id.camera_test_demo_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RecorderDemoActivity.class));
            }
        });

        squareView.findViewById(R.id.title_recommend_tv).setOnClickListener(mOnClickListener);
        squareView.findViewById(R.id.title_now_tv).setOnClickListener(mOnClickListener);
        squareView.findViewById(R.id.title_topic_tv).setOnClickListener(mOnClickListener);
        CirclePageIndicator indicator = (CirclePageIndicator) squareView.findViewById(R.id.indicator);

        mViewPager = (ViewPager) squareView.findViewById(R.id.header_pager);

        // Keeps the adapter from being set a second time on the same pager.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setOffscreenPageLimit(VIEW_PAGE_SIZE);
            mViewPager.setAdapter(mPagerAdapter);
        }

        indicator.setViewPager(mViewPager);
        // The indicator takes over the pager's page-change callbacks, so the adapter is registered
        // through the indicator to receive onPageSelected.
        indicator.setOnPageChangeListener(mPagerAdapter);

        return squareView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-syncs the title selection each time the fragment becomes visible.
        updateTitleState();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch first moves the pager, then refreshes the titles from the pager's
            // resulting current item rather than from the clicked id.
            switch (v.getId()) {
                case R.id.title_recommend_tv:
                    mViewPager.setCurrentItem(PAGE_RECOMMEND_INDEX);
                    updateTitleState();
                    break;
                case R.id.title_now_tv:
                    mViewPager.setCurrentItem(PAGE_NOW_INDEX);
                    updateTitleState();
                    break;
                case R.id.title_topic_tv:
                    mViewPager.setCurrentItem(PAGE_TOPIC_INDEX);
                    updateTitleState();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateTitleState() {
        // One title is selected for each known index; any other current item leaves all three
        // unchanged.
        if (mViewPager.getCurrentItem() == PAGE_RECOMMEND_INDEX) {
            squareView.findViewById(R.id.title_recommend_tv).setSelected(true);
            squareView.findViewById(R.id.title_now_tv).setSelected(false);
            squareView.findViewById(R.id.title_topic_tv).setSelected(false);
        } else if (mViewPager.getCurrentItem() == PAGE_NOW_INDEX) {
            squareView.findViewById(R.id.title_recommend_tv).setSelected(false);
            squareView.findViewById(R.id.title_now_tv).setSelected(true);
            squareView.findViewById(R.id.title_topic_tv).setSelected(false);
        } else if (mViewPager.getCurrentItem() == PAGE_TOPIC_INDEX) {
            squareView.findViewById(R.id.title_recommend_tv).setSelected(false);
            squareView.findViewById(R.id.title_now_tv).setSelected(false);
            squareView.findViewById(R.id.title_topic_tv).setSelected(true);
        }
    }

    /**
     * Supplies the pager's pages from a fixed list and reports page selection back to the
     * fragment's title state.
     */
    private class SquarePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private List<Fragment> fragmentList;

        public SquarePagerAdapter() {
            // Uses the activity's fragment manager, so getActivity() must be non-null when the
            // adapter is built; onCreate meets this.
            super(getActivity().getSupportFragmentManager());

            fragmentList = new ArrayList<Fragment>();
            // The list holds a single map fragment, so getCount returns 1.
            TabLiveMapFragment fragmentOne = new TabLiveMapFragment();

            fragmentList.add(fragmentOne);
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
            // Keeps the title views in step when the user swipes instead of tapping a title.
            updateTitleState();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
