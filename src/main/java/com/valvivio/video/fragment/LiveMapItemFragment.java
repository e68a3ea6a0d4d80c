/*
 * Shows a pull-to-refresh list of topics under a parent topic passed in the "entity" argument,
 * with the parent kept as the first row. onCreateView builds the view once and caches it, so a
 * later call returns the same view without loading again. loadData requests pages of 20 child
 * topics of the "live" type for the parent's id. A fresh load resets the list to the parent alone,
 * a load-more appends, and the response's next index chooses the following page. Tapping a row
 * opens NowLiveListActivity for that topic.
 */
package com.valvivio.video.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvivio.video.activity.list.NowLiveListActivity;
import com.valvivio.video.adapter.VodItemAdapter;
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

@SuppressLint("ValidFragment")
public class LiveMapItemFragment extends BaseListFragment {
	private String type = "live";
	private View view;

	private VodItemAdapter mAdapter;// 列表
	/**
	 * Index 0 always holds rootEntity, and fetched child topics follow it.
	 */
	private List<TopicsEntity> mTopics;
	private TopicsEntity rootEntity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cached view keeps the list and skips a second request when onCreateView is called
		// again.
		if (view == null){
			rootEntity = getArguments().getParcelable("entity");
			view = inflater.inflate(R.layout.fragment_vod_item, container, false);
			mTopics = new ArrayList<>();
			mTopics.add(rootEntity);
			mAdapter = new VodItemAdapter(getActivity());
			mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.vod_item_lv);
			mPullToRefreshListView.setAdapter(mAdapter);
			mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Subtracting the header views turns the list position into an mTopics index;
					// with one header, position 1 is index 0, the parent topic.
					int cur = position - ((ListView)mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();
					Intent intent = new Intent(getActivity(),NowLiveListActivity.class);
					intent.putExtra("extra_type_video_list", 2);
					intent.putExtra("extra_topic_id", "" + mTopics.get(cur).getId());
					intent.putExtra("extra_title", mTopics.get(cur).getDescription());
					getActivity().startActivity(intent);
				}
			});
			loadData(false);
		}

		return view;
	}

	@Override
	protected void loadData(boolean isLoadMore) {
		super.loadData(isLoadMore);
		int pageIndex = 0;
		// A load-more uses mNextPageIndex only when it is positive, and in every other case page 0
		// is requested.
		if (isLoadMore && mNextPageIndex > 0) {
			pageIndex = mNextPageIndex;
		}
		ApiHelper.getInstance(getActivity()).getTopicList(pageIndex, 20, rootEntity.getId(), type, new MyRequestCallBack<TopicsArray>() {
			@Override
			public void onSuccess(TopicsArray result) {
				Logger.d(TabSquareTopicFragment.class, "Result : " + result);
				if (result != null) {
					// A fresh load puts the parent back as the first row before the new page is
					// added.
					if (!isLoadMore) {
						mTopics.clear();
						mTopics.add(rootEntity);
					}
					mTopics.addAll(result.getTopics());
					mAdapter.setData(mTopics);
					mAdapter.notifyDataSetChanged();
					mNextPageIndex = result.getNext();
				}
				// The count passed on includes the parent row and is reported even when result is
				// null.
				onRefreshComplete(mTopics.size());
			}

			@Override
			public void onError(String errorInfo) {
				super.onError(errorInfo);
				SingleToast.show(getActivity(), errorInfo);
				onRefreshComplete(0);
			}

			@Override
			public void onFailure(String msg) {
				onRefreshComplete(0);
				NetworkUtil.handleRequestFailed(msg);
				onRequestFailed(msg);
			}
		});
	}
}
