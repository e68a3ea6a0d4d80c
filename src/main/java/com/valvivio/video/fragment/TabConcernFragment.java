/*
 * Shows videos from followed users in a pull-to-refresh list, requesting pages of 20 and keeping
 * them in mVideos, which the adapter shares. A header with a link to the square tab sits above the
 * list. The header is removed or shown again depending on the first video and on whether any
 * videos came back. The list's own empty view is switched off, so the header and the background
 * colour mark the empty state instead.
 */
package com.valvivio.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvivio.video.activity.HomeTabActivity;
import com.valvivio.video.adapter.FollowerVideoAdapter;
import com.valvivio.video.base.BaseListFragment;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.bean.VideoEntityArray;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class TabConcernFragment extends BaseListFragment {
	private static final String TAG = TabConcernFragment.class.getSimpleName();
	private FollowerVideoAdapter mAdapter;
	private List<VideoEntity> mVideos;
	private int mNextPageIndex;
	private View mHeaderView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created once per fragment and handed to the adapter, so the clear and addAll in loadData
		// change what the adapter shows.
		mVideos = new ArrayList<VideoEntity>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_follow, container, false);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.follower_video_lv);
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_follower_video_header, null);
		mPullToRefreshListView.getRefreshableView().addHeaderView(mHeaderView);
		mHeaderView.findViewById(R.id.go_square_tip_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HomeTabActivity.class);
				// Passes the square tab id, and CLEAR_TOP returns to an existing HomeTabActivity
				// instead of stacking a new one.
				intent.putExtra("extra_tab_id", R.id.tab_square);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});

		mAdapter = new FollowerVideoAdapter(getActivity(), mVideos);
		mPullToRefreshListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mPullToRefreshListView.setEmptyView(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page on every resume, which replaces the list.
		loadData(false);
	}

	@Override
	protected void loadData(final boolean isLoadMore) {
		super.loadData(isLoadMore);

		int pageIndex;

		// Same cursor rule as a refresh: a load-more with a next index of 0 starts again at page
		// 0.
		if (isLoadMore && mNextPageIndex > 0) {
			pageIndex = mNextPageIndex;
		} else {
			pageIndex = 0;
		}

		ApiHelper.getInstance(getActivity()).getFollowerVideoList(pageIndex, 20, new MyRequestCallBack<VideoEntityArray>() {
			@Override
			public void onSuccess(VideoEntityArray result) {
				Logger.d(TAG, "result: " + result);

				// Responses that arrive after the fragment is detached are dropped before any view
				// is touched.
				if (!isAdded())
					return;

				if (!isLoadMore)
					mVideos.clear();

				if (result != null) {
					mVideos.addAll(result.getVideos());
					mNextPageIndex = result.getNext();
				}
				mAdapter.notifyDataSetChanged();

				// A null result counts as an empty page, so the refresh still completes.
				onRefreshComplete(result == null ? 0 : result.getCount());

				if (mVideos.size() > 0) {
					// If the first video has living equal to 1, the header is removed; otherwise
					// it is added back only when the list reports fewer than two header views.
					if (mVideos.get(0).getLiving() == 1) {
						((ListView) mPullToRefreshListView.getRefreshableView()).removeHeaderView(mHeaderView);
					} else {
						if (((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount() < 2) {
							((ListView) mPullToRefreshListView.getRefreshableView()).addHeaderView(mHeaderView);
							((TextView) mHeaderView.findViewById(R.id.concern_list_tips_tv)).setText(R.string.concern_list_recently_1_week);
						}
					}
					mPullToRefreshListView.setBackgroundResource(R.color.background_grad);
				} else {
					// With no videos, the header is re-added, or, if it is already present, its
					// tip text is cleared.
					if (((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount() < 2) {
						((ListView) mPullToRefreshListView.getRefreshableView()).addHeaderView(mHeaderView);
					} else {
						((TextView) mHeaderView.findViewById(R.id.concern_list_tips_tv)).setText("");
					}
					mPullToRefreshListView.setBackgroundResource(R.color.background_empty_concern_list);
				}
				// Hidden in every outcome, including errors and failures.
				mEmptyView.setVisibility(View.GONE);
			}

			@Override
			public void onError(String errorInfo) {
				super.onError(errorInfo);
				if (!isAdded())
					return;
				onRefreshComplete(0);
				mEmptyView.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(String msg) {
				if (!isAdded())
					return;
				NetworkUtil.handleRequestFailed(msg);
				onRequestFailed(msg);
				mEmptyView.setVisibility(View.GONE);
			}
		});
	}
}
