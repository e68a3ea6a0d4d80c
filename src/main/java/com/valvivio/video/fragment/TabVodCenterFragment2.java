/*
 * Builds a scrollable strip of video topic titles above a ViewPager, with one VodItemFragment page
 * per topic and a sliding underline under the selected title. onCreateView inflates the layout
 * once and keeps it in view; later calls reuse it and move the underline back to the lastValue
 * tab. firstLoadData fetches the first 20 topics. On success inItTitle adds one TextView per
 * topic, initFragments builds the pages and the adapter, and setSelector(0) highlights the first
 * tab. Title taps and page swipes both go through setSelector, which recolors the titles, switches
 * the pager, scrolls the strip and animates the underline.
 */
package com.valvivio.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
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

public class TabVodCenterFragment2 extends BaseFragment {


	private ToolBar mToolBar;

	private View view;

	private View video_title_line;

	private ViewPager mViewPager;

	private MyPageAdapter mAdapter;

	/**
	 * Filled by initFragments and read by MyPageAdapter; page i belongs to topic i in mTopics.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private HorizontalScrollView horizontalScrollView;

	private LinearLayout video_title;


	
	private String type="video";
	
	private List<TopicsEntity> mTopics;

	/**
	 * Index of the last selected tab. It is -1 before any selection, so the first setSelector(0)
	 * counts as a move to the right.
	 */
	private int lastValue = -1;

	private ArrayList<TextView> textViews;

	private ImageView video_scroll;
  
	private RelativeLayout video_title_r;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The view is inflated only once, so when the system asks for the view again the topics
		// are not fetched again and the tabs are not rebuilt.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_vod_center2, container, false);
			//右边上角添加搜索图标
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
		}else if (video_scroll != null) {
			/** 设置关于移动偏移量的动画效果所需的动画对象 */
			AnimationSet animationSet = new AnimationSet(true);
			/**
			 * 第一个参数：动画起始时的X轴坐标。偏移量参照的偏移位置即视图的最初位置（动画开始之前的那个位置） 第二个参数：动画结束的X轴坐标
			 * 第三个参数：动画开始的Y轴坐标 第四个参数：动画结束时的Y轴坐标
			 */
			TranslateAnimation translateAnimation = new TranslateAnimation(
					((getActivity().getWindowManager().getDefaultDisplay().getWidth() - video_title_line.getWidth()) / 4) * lastValue, ((getActivity()
					.getWindowManager().getDefaultDisplay().getWidth() - video_title_line.getWidth()) / 4) * lastValue, 0, 0);
			// Start and end X are the same, so the underline jumps straight to the offset of tab
			// lastValue. One tab is a quarter of the screen width minus the width of
			// video_title_line; with a width of 1080 and a line of 80 a tab is 250 px, so tab 2
			// sits at 500. video_scroll stays null until the topics load, which the guard above
			// checks.
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(100);
			video_scroll.startAnimation(animationSet);
		}
		return view;
	}

	/**
	 * Only looks up the views; titles and pages are added later, once the topics arrive.
	 */
	private void initView() {
		mViewPager = (ViewPager) view.findViewById(R.id.video_viewpager);
		horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.video_horizontalScrollView);
		video_title = (LinearLayout) view.findViewById(R.id.video_title);
		video_title_line = view.findViewById(R.id.video_title_line);
		video_title_r = (RelativeLayout) view.findViewById(R.id.video_title_r);
	}

	private void inItTitle() {
		textViews = new ArrayList<TextView>();
		//设置标题的布局；
		int width = ((getActivity().getWindowManager().getDefaultDisplay().getWidth() - video_title_line.getWidth()) / 4);
		for (int i = 0; i < mTopics.size(); i++) {
			TextView  textView = new TextView(getActivity());
			textView.setText(mTopics.get(i).getDescription());
			textView.setTextSize(16);
			textView.setTextColor(getResources().getColor(R.color.tablive_title_text_color));
			textView.setWidth(width);
			textView.setHeight(video_title.getHeight());
			textView.setGravity(Gravity.CENTER);
			// The view id is the topic's index, and the click handler passes it straight to
			// setSelector.
			textView.setId(i);
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setSelector(v.getId());
				}
			});
			textViews.add(textView);
			video_title.addView(textView);
		}
		//移动的滚动条；
		video_scroll = new ImageView(getActivity());
		video_scroll.setBackgroundColor(getResources().getColor(R.color.tabVod_unselected));
		// The underline is 6 px high, 20 px narrower than a tab and inset 10 px from the left, so
		// it sits centered under tab 0 before any animation.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width-20, 6);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.setMargins(10, 0, 0, 0);
		video_scroll.setLayoutParams(params);
		video_title_r.addView(video_scroll);
	}

	/**
	 * Walks every title: the one whose index equals id gets the selected color and switches the
	 * pager, and the rest go back to the normal color. An id outside 0 to size-1 matches no title,
	 * so all titles revert and nothing moves.
	 */
	public void setSelector(int id) {
		AnimationSet animationSet = new AnimationSet(true);
		//设置标题的布局；
		for (int i = 0; i < mTopics.size(); i++) {
			if (id == i) {
				textViews.get(i).setTextColor(getResources().getColor(R.color.tabVod_unselected));
				mViewPager.setCurrentItem(i);
				// Moving right from the fourth tab on, the strip scrolls so the chosen tab is the
				// third one visible; for example, i = 5 scrolls by three tab widths, which shows
				// tabs 3 to 6.
				if (id > lastValue) {
//					 向右移动
					if (i >= 3) {
						horizontalScrollView.scrollTo(((getActivity().getWindowManager().getDefaultDisplay().getWidth() - video_title_line
								.getWidth()) / 4)
								* (i - 2), 0);
					}
				} else if (id < lastValue) {
					// 向左移动
					if (i < mTopics.size() - 3 && i > 0) {
						// Moving left, except on the first tab or within the last three, the strip
						// scrolls so the chosen tab is the second one visible; for example, i = 2
						// scrolls by one tab width.
						horizontalScrollView.scrollTo(((getActivity().getWindowManager().getDefaultDisplay().getWidth() - video_title_line
								.getWidth()) / 4)
								* (i - 1), 0);
					}
				}
				/** 设置关于移动偏移量的动画效果所需的动画对象 */
				TranslateAnimation translateAnimation = new TranslateAnimation(
						((getActivity().getWindowManager().getDefaultDisplay().getWidth() - video_title_line.getWidth()) / 4) * i,
						((getActivity().getWindowManager().getDefaultDisplay().getWidth() - video_title_line.getWidth()) / 4) * i, 0, 0);
				// The same zero-length translation as in onCreateView moves the underline to tab
				// i's offset, and fillAfter keeps it there once the 100 ms animation ends.
				animationSet.addAnimation(translateAnimation);
				animationSet.setFillBefore(false);
				animationSet.setFillAfter(true);
				animationSet.setDuration(100);
				video_scroll.startAnimation(animationSet);
				// Kept for the next direction check and for placing the underline again in
				// onCreateView.
				lastValue = id;
			}else{
				textViews.get(i).setTextColor(getResources().getColor(R.color.tablive_title_text_color));
			}
		}
	}

	/**
	 * Runs only after mTopics is filled. Page i gets topic i as a parcelable under "entity", the
	 * key VodItemFragment reads when it creates its view.
	 */
	private void initFragments() {
		//初始化Fragment；
		for (int i = 0; i < mTopics.size(); i++) {
			VodItemFragment vodItemFragment = new VodItemFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("entity", mTopics.get(i));
			vodItemFragment.setArguments(bundle);
			fragments.add(vodItemFragment);
		}
		//初始化viewpager之间的页面滑动；
		mAdapter = new MyPageAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swipes take the same path as title taps, so the strip and the underline follow
				// the pager.
				setSelector(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}


	private void firstLoadData() {
		ApiHelper.getInstance(getActivity()).getTopicList(0, 20, 0L,type,new MyRequestCallBack<TopicsArray>() {
			
			@Override
            public void onSuccess(TopicsArray result) {
                Logger.d(TabSquareTopicFragment.class, "Result : " + result);
                // The response can arrive after the fragment is detached, and getResources or
                // getChildFragmentManager would then throw.
                if (!isAdded())
                	return;
                if (result != null) {
                	mTopics.clear();
                	mTopics.addAll(result.getTopics());
                	// The order matters: textViews must exist before setSelector reads them, and
                	// the pager must have its adapter before setSelector calls setCurrentItem.
                	inItTitle();
                	initFragments();
                	setSelector(0);

                }
            }

			@Override
			public void onError(String errorInfo) {
				super.onError(errorInfo);
				if (!isAdded())
					return;
				SingleToast.show(getActivity(), errorInfo);
			}

			@Override
            public void onFailure(String msg) {
                // A failure is only passed to NetworkUtil, so the strip and the pager stay empty.
                NetworkUtil.handleRequestFailed(msg);
            }
		});
	}


	private class MyPageAdapter extends FragmentPagerAdapter {
		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Indexes into fragments, which initFragments fills in the same order as mTopics.
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
}
