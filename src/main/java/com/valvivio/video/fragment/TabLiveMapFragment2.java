/*
 * Builds a horizontally scrolling tab strip over a ViewPager of live topics. firstLoadData fetches
 * up to 20 topics. On success, inItTitle creates one TextView per topic plus an underline
 * ImageView, initFragments creates one page fragment per topic, and setSelector(0) selects the
 * first tab. setSelector is the one place that recolors the tabs, moves the pager, scrolls the
 * strip and positions the underline; tab clicks and the pager's onPageSelected both reach it. Tab
 * widths and offsets share one unit, a quarter of the display width minus the title line's width,
 * so four tabs fit on a screen.
 */
package com.valvivio.video.fragment;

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
import com.valvivio.video.base.BaseFragment;
import com.valvivio.video.bean.TopicsArray;
import com.valvivio.video.bean.TopicsEntity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图活动fragment 用左右滑动viewPager展示
 */
public class TabLiveMapFragment2 extends BaseFragment {

    private	HorizontalScrollView horizontalScrollView;
    private	LinearLayout live_title;
    private View live_title_line;
    private ImageView live_scroll;

    private RelativeLayout live_title_r;
    /**
     * One TextView per topic, in topic order; index i matches page i and the TextView's id.
     */
    private ArrayList<TextView> textViews;

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<TopicsEntity> mTopics;
    private MyPageAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Root view cached across onCreateView calls, so the data load and tab setup run once per
     * instance.
     */
    private View view;
    private String type = "live";
    /**
     * Index of the last selected tab; -1 until the first selection.
     */
    private int lastValue=-1;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	if (view == null) {
        	view = inflater.inflate(R.layout.fragment_live_map2, container, false);
        	
        	mTopics = new ArrayList<TopicsEntity>();
        	initView();
        	firstLoadData();
		} else if (live_scroll != null) {
			AnimationSet mAnimationSet = new AnimationSet(true);
			TranslateAnimation mTranslateAnimation = new TranslateAnimation(
					(getActivity().getWindowManager().getDefaultDisplay()
							.getWidth() - live_title_line.getWidth()) / 4 * lastValue,
							(getActivity().getWindowManager().getDefaultDisplay()
									.getWidth() - live_title_line.getWidth()) / 4 * lastValue, 0, 0);
			mAnimationSet.addAnimation(mTranslateAnimation);
			mAnimationSet.setFillBefore(false);
			mAnimationSet.setFillAfter(true);
			mAnimationSet.setDuration(100);
			live_scroll.startAnimation(mAnimationSet);
		}
    	
        
        return view;
    }
    
   
    
    
    private void initView(){
    	mViewPager = (ViewPager) view.findViewById(R.id.live_viewpager);
    	horizontalScrollView=(HorizontalScrollView) view.findViewById(R.id.live_horizontalScrollView);
    	live_title=(LinearLayout) view.findViewById(R.id.live_title);
    	live_title_line=view.findViewById(R.id.live_title_line);
    	live_title_r=(RelativeLayout) view.findViewById(R.id.live_title_r);
    }
    
    private void inItTitle(){
    	textViews=new ArrayList<TextView>();
    	// Tab width unit; for example, a 1080-pixel display and a 0-width title line give 270 per
    	// tab.
    	int w=(getActivity().getWindowManager().getDefaultDisplay()
				.getWidth() - live_title_line.getWidth()) / 4;
    	for(int i=0;i<mTopics.size();i++){
    		TextView textview=new TextView(getActivity());
    		textview.setText(mTopics.get(i).getDescription());
    		textview.setTextSize(16);
    		textview.setTextColor(getResources().getColor(R.color.tablive_title_text_color));
    		textview.setWidth(w);
    		// Uses the strip's height as laid out when the data callback runs.
    		textview.setHeight(live_title.getHeight());  
    		textview.setGravity(Gravity.CENTER);
    		// The index doubles as the view id, so the click handler can pass it straight to
    		// setSelector.
    		textview.setId(i);
    		textview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setSelector(v.getId());
				}
			});
    		textViews.add(textview);
    		live_title.addView(textview);
    	}
    	
    	 live_scroll = new ImageView(getActivity());  
    	 live_scroll.setBackgroundColor(getResources().getColor(R.color.tabVod_unselected));   
         // The underline is 20 pixels narrower than a tab and offset 10 from its left edge, which
         // centres it under the tab; it is 6 pixels high and sits at the bottom of the title
         // container.
         RelativeLayout.LayoutParams lp_line = new RelativeLayout.LayoutParams(w-20, 6);
         lp_line.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         lp_line.setMargins(10, 0, 0, 0);
         live_scroll.setLayoutParams(lp_line);
         live_title_r.addView(live_scroll);  
    }
    
    /**
     * 设置点击某个TextView之后图片的所在的位置还有TextView的颜色和对应的页面所在的位置
     * @param id
     */
    public void setSelector(int id)
    {
		AnimationSet mAnimationSet = new AnimationSet(true);

        // Walks every tab: the matching one gets the selected color and drives the pager, and the
        // rest get the normal color.
        for(int i=0;i<mTopics.size();i++){
                if(id==i){
                        textViews.get(i).setTextColor(getResources().getColor(R.color.tabVod_unselected));

                        // Changing the page fires onPageSelected, which re-enters setSelector with
                        // the same index before lastValue is updated below.
                        mViewPager.setCurrentItem(i);

                        // Moving right to the fourth tab or beyond scrolls the strip so the
                        // selected tab is the third one visible; for example, w=270 and i=4 scroll
                        // to 540.
                        if(id>lastValue){
                                if(i>=3){
                                        horizontalScrollView.scrollTo((getActivity().getWindowManager()
        								.getDefaultDisplay().getWidth() - live_title_line.getWidth()) / 4 * (i-2), 0);
                                }
                        }else if(id<lastValue){
                                // Moving left, for tabs after the first and before the last three,
                                // the strip scrolls so the selected tab is the second one visible;
                                // for example, w=270 and i=2 scroll to 270.
                                if(i<mTopics.size()-3 && i>0){
                                        horizontalScrollView.scrollTo((getActivity().getWindowManager()
        								.getDefaultDisplay().getWidth() - live_title_line.getWidth()) / 4 * (i-1), 0);
                                }
                        }

                        // The start and end X are equal, so the underline jumps to tab i's offset
                        // without sliding; fill-after keeps it there once the 100 ms run ends.
                        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
								(getActivity().getWindowManager().getDefaultDisplay()
                        								.getWidth() - live_title_line.getWidth()) / 4 * i,
                        					(getActivity().getWindowManager().getDefaultDisplay()
								.getWidth() - live_title_line.getWidth()) / 4 * i, 0, 0);
                        mAnimationSet.addAnimation(mTranslateAnimation);
                        mAnimationSet.setFillBefore(false);
                        mAnimationSet.setFillAfter(true);
                        mAnimationSet.setDuration(100);
                        live_scroll.startAnimation(mAnimationSet);
                        // Recorded after the scroll checks, so the next call can tell which way
                        // the selection moved.
                        lastValue = id;

                }else {
                        textViews.get(i).setTextColor(getResources().getColor(R.color.tablive_title_text_color));
                }
        }
    
    }
    
    
    private void initFragments(){
    	for(int i=0;i<mTopics.size();i++){
    		// Topic id 35 gets a resource list page; every other topic gets an item fragment with
    		// the topic passed as the "entity" parcelable argument.
    		if(mTopics.get(i).getId()==35){
    			fragments.add(new ResourceListFragment());

    		}else{
    			LiveMapItemFragment fragment=new LiveMapItemFragment();
    			Bundle bundle = new Bundle();
    			bundle.putParcelable("entity", mTopics.get(i));
    			fragment.setArguments(bundle);
            	fragments.add(fragment);
    		}
    		
    	}
    	// Child fragment manager, because the pages live inside this fragment.
    	mAdapter = new MyPageAdapter(getChildFragmentManager());
    	mViewPager.setAdapter(mAdapter);
    	mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                            int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            		// Swipes reach the same selection logic as tab clicks.
            		setSelector(position);
            }
    });
    	}
    
    private void firstLoadData(){
    	// A single request for the first 20 topics from index 0; this class loads no further
    	// pages.
    	ApiHelper.getInstance(getActivity()).getTopicList(0, 20, 0, type, new MyRequestCallBack<TopicsArray>() {

            @Override
            public void onSuccess(TopicsArray result) {
                Logger.d(TabSquareTopicFragment.class, "Result : " + result);
                if (result != null) {
                    mTopics.clear();
                    mTopics.addAll(result.getTopics());
                    // Order matters: setSelector needs textViews and live_scroll from inItTitle
                    // and the pager adapter from initFragments.
                    inItTitle();
                    initFragments();
                    setSelector(0);
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                // Errors only show a toast, and the tab strip gets no tabs.
                SingleToast.show(getActivity(), errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }

        });
    }
   
   /**
    * Pages are served straight from the fragments list, so its order must match mTopics and
    * textViews.
    */
   private class MyPageAdapter extends FragmentPagerAdapter{

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

   }
   
}
