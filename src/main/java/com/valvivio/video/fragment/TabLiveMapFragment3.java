/*
 * Shows live topics as pages of a ViewPager with a text tab indicator. firstLoadData fetches up to
 * 20 topics from index 0. On success, initFragments builds one page per topic, attaches the
 * adapter and binds the indicator, which takes its tab labels from each topic's description
 * through getPageTitle. The view is inflated and loaded only once per fragment instance.
 */
package com.valvivio.video.fragment;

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
import com.valvivio.video.base.BaseFragment;
import com.valvivio.video.bean.TopicsArray;
import com.valvivio.video.bean.TopicsEntity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图活动fragment 用左右滑动viewPager展示
 */
public class TabLiveMapFragment3 extends BaseFragment {
	/**
	 * Bound to the pager only after the adapter exists, then made visible.
	 */
	private TabPageIndicator livemap_indicator;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<TopicsEntity> mTopics;
    private TabPageIndicatorAdapter mAdapter;
    private ViewPager mViewPager;
    private View view;
    private String type = "live";

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// Later calls return the cached view without reloading.
    	if (view == null) {
        	view = inflater.inflate(R.layout.fragment_live_map3, container, false);
        	mTopics = new ArrayList<TopicsEntity>();
        	initView();
        	firstLoadData();
		}
        
        return view;
    }
    
   
    
    
    private void initView(){
    	mViewPager = (ViewPager) view.findViewById(R.id.live_viewpager);
    	livemap_indicator=(TabPageIndicator) view.findViewById(R.id.livemap_indicator);
    }
    
    private void initFragments(){
    	for(int i=0;i<mTopics.size();i++){
    		// Topic id 35 maps to a resource list page; other topics get an item fragment carrying
    		// the topic as the "entity" argument.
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
    	mAdapter = new TabPageIndicatorAdapter(getChildFragmentManager());
    	mViewPager.setAdapter(mAdapter);
    	// setViewPager reads the pager's adapter, so it has to run after setAdapter.
    	livemap_indicator.setViewPager(mViewPager);
    	livemap_indicator.setVisibility(View.VISIBLE);
    	}
    
    private void firstLoadData(){
    	ApiHelper.getInstance(getActivity()).getTopicList(0, 20, 0, type, new MyRequestCallBack<TopicsArray>() {

            @Override
            public void onSuccess(TopicsArray result) {
                // A null result leaves the pager without an adapter and the indicator unbound.
                if (result != null) {
                    mTopics.clear();
                    mTopics.addAll(result.getTopics());
                    initFragments();
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(getActivity(), errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }

        });
    }
   
   private class TabPageIndicatorAdapter extends FragmentPagerAdapter{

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
            // Titles index mTopics by page position, so mTopics and fragments must keep the same
            // length and order.
            return mTopics.get(position).getDescription();
        }
   }
   
}
