/*
 * Shows video topics as pages of a ViewPager, one VodItemFragment per topic, with a
 * TabPageIndicator tab row whose labels come from getPageTitle. onCreateView inflates the layout
 * once, keeps it in view and starts firstLoadData; later calls return the kept view. firstLoadData
 * fetches the first 20 topics of type "video". On success it fills mTopics and runs initFragments,
 * which builds the pages, attaches the adapter and binds the indicator to the pager.
 */
package com.valvivio.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miteto.roadmonitor.R;
import com.viewpagerindicator.TabPageIndicator;
import com.valvivio.video.activity.VideoSearchActivity1;
import com.valvivio.video.base.BaseFragment;
import com.valvivio.video.bean.TopicsArray;
import com.valvivio.video.bean.TopicsEntity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class TabVodCenterFragment3 extends BaseFragment {


	private ToolBar mToolBar;

	private View view;

	private ViewPager mViewPager;

	private TabPageIndicatorAdapter mAdapter;

	private TabPageIndicator video_indicator;
	
	private List<Fragment> fragments = new ArrayList<Fragment>();


	private String type="video";
	
	private List<TopicsEntity> mTopics;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reusing the kept view keeps the loaded pages and avoids a second request when the view
		// is asked for again.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_vod_center3, container, false);
			mToolBar = (ToolBar) view.findViewById(R.id.my_toolbar);
	        mToolBar.setRightOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent(getActivity(), VideoSearchActivity1.class);
	                startActivity(intent);
	            }
	        });
			mTopics = new ArrayList<TopicsEntity>();
			initView();
			firstLoadData();
		}
		return view;
	}

	private void initView() {
		mViewPager = (ViewPager) view.findViewById(R.id.video_viewpager);
		video_indicator = (TabPageIndicator) view.findViewById(R.id.video_indicator);
	}


	
	/**
	 * Page i carries topic i under "entity", so fragments and mTopics stay in the same order,
	 * which getItem and getPageTitle both depend on.
	 */
	private void initFragments() {
		//初始化Fragment
		for (int i = 0; i < mTopics.size(); i++) {
			VodItemFragment vodItemFragment = new VodItemFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("entity", mTopics.get(i));
			vodItemFragment.setArguments(bundle);
			fragments.add(vodItemFragment);
		}
		//初始化viewpager
		mAdapter = new TabPageIndicatorAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		//indicator与viewPager绑定
		video_indicator.setViewPager(mViewPager);
		// The indicator is made visible only here, after its tabs exist.
		video_indicator.setVisibility(View.VISIBLE);

	}


	

	private void firstLoadData() {
		ApiHelper.getInstance(getActivity()).getTopicList(0, 20, 0L,type,new MyRequestCallBack<TopicsArray>() {
			
			@Override
            public void onSuccess(TopicsArray result) {
                Logger.d(TabSquareTopicFragment.class, "Result : " + result);
                // A null result leaves the pager with no adapter and the indicator untouched.
                if (result != null) {


                	mTopics.clear();
                	mTopics.addAll(result.getTopics());
                	initFragments();
                }
            }

			@Override
			public void onError(String errorInfo) {
				super.onError(errorInfo);
				// Unlike TabVodCenterFragment2, this callback has no isAdded check before using
				// getActivity.
				SingleToast.show(getActivity(), errorInfo);
			}

			@Override
            public void onFailure(String msg) {
                // A failure is only passed to NetworkUtil, so the pager stays empty.
                NetworkUtil.handleRequestFailed(msg);
            }
		});
	}


	private class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles index mTopics directly, so mTopics must hold as many entries as fragments.
			return mTopics.get(position).getDescription();
		}
	}
	
}
