/*
 * Shows a pull-to-refresh list of video topics fetched page by page, with a search entry above it.
 * onCreateView builds the adapter and the list, makes a row tap open that topic's video list,
 * makes the search view open VideoSearchActivity, and then calls loadData(false) for the first
 * page. loadData asks for 20 topics starting at page index 0 or at the inherited mNextPageIndex.
 * On success it replaces or extends mTopics, hands the list to the adapter and stores the next
 * index from the result. Each callback ends by passing a count to onRefreshComplete.
 */
package com.valvivio.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvivio.video.activity.EmptyActivity;
import com.valvivio.video.activity.VideoSearchActivity;
import com.valvivio.video.activity.list.NowLiveListActivity;
import com.valvivio.video.adapter.VodCenterAdapter;
import com.valvivio.video.base.BaseListFragment;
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
 * 回看页面
 * 
 */
public class TabVodCenterFragment extends BaseListFragment {
	
	private VodCenterAdapter mAdapter;
	private List<TopicsEntity> mTopics;

	private String type="video";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_vod_center, container, false);
		mTopics = new ArrayList<TopicsEntity>();
        mAdapter = new VodCenterAdapter(getActivity());
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.vod_center_lv);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from the pull-to-refresh list include its header views, so subtracting
				// them gives the index in mTopics; for example, with one header, position 3 is
				// topic 2.
				int cur = position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();
				Intent intent = new Intent(getActivity(), NowLiveListActivity.class);
				intent.putExtra("extra_type_video_list",5);
				intent.putExtra("extra_topic_id",""+mTopics.get(cur).getId());
				intent.putExtra("extra_title",mTopics.get(cur).getDescription());
				getActivity().startActivity(intent);	
			}
        	
        });




		//搜索模块
		View search = view.findViewById(R.id.video_search_id);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),VideoSearchActivity.class);
				startActivity(intent);
			}
		});







        loadData(false);
        return view;
	}

	@Override
	protected void loadData(final boolean isLoadMore) {
		super.loadData(isLoadMore);
		int next = 0;
		// A refresh, or a load-more before any next index has arrived, starts at 0. With
		// isLoadMore true and mNextPageIndex 40 the request starts at 40, but with mNextPageIndex
		// 0 it starts again at 0.
		if (isLoadMore && mNextPageIndex > 0) {
			next = mNextPageIndex;
		}
		// The arguments are the start index, a page size of 20, 0L in the slot where
		// VodItemFragment passes its root topic's id, and the "video" type.
		ApiHelper.getInstance(getActivity()).getTopicList(next, 20, 0L,type,new MyRequestCallBack<TopicsArray>() {
			
			@Override
            public void onSuccess(TopicsArray result) {
                Logger.d(TabSquareTopicFragment.class, "Result : " + result);
                if (result != null) {
					// Only a refresh clears the list; load-more appends, so earlier pages stay in
					// mTopics in order.
					if (!isLoadMore) {
						mTopics.clear();
					}
                	mTopics.addAll(result.getTopics());
                	mAdapter.setData(mTopics);
                	mAdapter.notifyDataSetChanged();
                	mNextPageIndex = result.getNext();
                }
				// A null result reports a count of 0 and leaves the list and mNextPageIndex
				// unchanged.
				onRefreshComplete(result == null ? 0 : result.getCount());
            }

			@Override
			public void onError(String errorInfo) {
				super.onError(errorInfo);

				SingleToast.show(getActivity(), errorInfo);
				// Errors report a count of 0 without touching mTopics, so the rows already shown
				// stay.
				onRefreshComplete(0);

			}

			@Override
            public void onFailure(String msg) {
				// Failures also report 0, then go to NetworkUtil and the inherited
				// onRequestFailed.
				onRefreshComplete(0);
                NetworkUtil.handleRequestFailed(msg);
                onRequestFailed(msg);
            }
		});
	}


	/**
	 * Opens EmptyActivity and passes the given title under the "extra_topic_title" key.
	 */
	private void startEmptyView(String title) {
		Intent intent = new Intent(getActivity(), EmptyActivity.class);
		intent.putExtra("extra_topic_title", title);
		startActivity(intent);
	}
	
}
