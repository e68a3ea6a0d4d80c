/*
 * Hosts a three-page swipeable header of recommend, now and topic fragments, with three title
 * views and a dot indicator kept in step with the pager. onCreate builds the adapter, and
 * onCreateView inflates once and wires the pager, indicator and title clicks. A page change
 * arrives either from a swipe, forwarded by the indicator to the adapter's onPageSelected, or from
 * a title tap in mOnClickListener. Both paths end in updateTitleState, which highlights the title
 * for the pager's current item.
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

public class TabSquareMainFragment extends BaseFragment {

    private ViewPager mViewPager;
    private SquarePagerAdapter mPagerAdapter;

    /**
     * Positions in the adapter's fragment list, which is built in the order recommend, now, topic;
     * reordering that list means changing these values.
     */
    private static final int PAGE_NOW_INDEX = 1;
    private static final int PAGE_RECOMMEND_INDEX = 0;
    private static final int PAGE_TOPIC_INDEX = 2;
    /**
     * Used as the offscreen limit; with three pages every page stays within reach of the shown
     * one, so all three fragments stay alive while swiping.
     */
    private static final int VIEW_PAGE_SIZE = 3;

    /**
     * Root view kept across onCreateView calls so the wired pager and its current page are reused.
     */
    private View squareView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because the adapter's constructor calls getChildFragmentManager(), which
        // needs the fragment to be attached. It must exist before onCreateView hands it to the pager.
        mPagerAdapter = new SquarePagerAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On a later call the already wired layout is returned and none of the setup below runs
        // again.
        if (squareView != null) {
            return squareView;
        }

        squareView = inflater.inflate(R.layout.fragment_square_main, container, false);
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
        // A freshly inflated pager has no adapter, so the offscreen limit and adapter are set here
        // once per inflate.
        if (mViewPager.getAdapter() == null) {
            mViewPager.setOffscreenPageLimit(VIEW_PAGE_SIZE);
            mViewPager.setAdapter(mPagerAdapter);
        }

        // setViewPager makes the indicator the pager's own listener, so the adapter registers with
        // the indicator and receives page events forwarded through it.
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(mPagerAdapter);

        return squareView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the title highlight each time the fragment starts, since the pager may already
        // sit on a page other than 0.
        updateTitleState();
    }

    /**
     * Selects exactly one title, the one matching the pager's current item; for item 2 only
     * title_topic_tv is selected, and an item outside 0 to 2 leaves the titles unchanged. It reads
     * mViewPager and squareView, so onCreateView must have run first.
     */
    private void updateTitleState() {

        if (mViewPager.getCurrentItem() == PAGE_RECOMMEND_INDEX) {
            squareView.findViewById(R.id.title_recommend_tv).setSelected(true);
            squareView.findViewById(R.id.title_now_tv).setSelected(false);
            squareView.findViewById(R.id.title_topic_tv).setSelected(false);
        }

        else if (mViewPager.getCurrentItem() == PAGE_NOW_INDEX) {
            squareView.findViewById(R.id.title_recommend_tv).setSelected(false);
            squareView.findViewById(R.id.title_now_tv).setSelected(true);
            squareView.findViewById(R.id.title_topic_tv).setSelected(false);
        }

        else if (mViewPager.getCurrentItem() == PAGE_TOPIC_INDEX) {
            squareView.findViewById(R.id.title_recommend_tv).setSelected(false);
            squareView.findViewById(R.id.title_now_tv).setSelected(false);
            squareView.findViewById(R.id.title_topic_tv).setSelected(true);
        }

    }

    /**
     * Pager adapter for viewPage of square Fragment
     */
    private class SquarePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private List<Fragment> fragmentList;

        public SquarePagerAdapter() {
            // Pages are registered with this fragment's child fragment manager, so they live and
            // die with the host fragment.
            super(getChildFragmentManager());
            // getItem returns these same instances by position, so the order of the add calls
            // below defines the page order.
            fragmentList = new ArrayList<Fragment>();

            TabSquareRecommendFragment fragmentRecommended = new TabSquareRecommendFragment();
            TabSquareNowFragment fragmentNow = new TabSquareNowFragment();
            // Only the now page is switched to TYPE_NOW_LIST; without this call it would load the
            // recommend list, its default.
            fragmentNow.setListType(TabSquareNowFragment.TYPE_NOW_LIST);
            TabSquareTopicFragment fragmentTopic = new TabSquareTopicFragment();


            fragmentList.add(fragmentRecommended);
            fragmentList.add(fragmentNow);
            fragmentList.add(fragmentTopic);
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

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each title moves the pager to its page and refreshes the highlight; tapping
            // title_now_tv sets item 1 and leaves only title_now_tv selected.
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

            }
        }
    };
}
