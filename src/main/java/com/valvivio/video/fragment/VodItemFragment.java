/*
 * Shows one parent topic followed by its child topics in a pull-to-refresh list, and serves as a
 * page of the tabbed video screens. The parent topic arrives as the "entity" parcelable argument,
 * is kept as rootEntity and sits at index 0 of mTopics. loadData asks for 20 child topics of
 * rootEntity's id at a time, paging with the inherited mNextPageIndex. Tapping any row, the parent
 * included, opens that topic's video list.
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
public class VodItemFragment extends BaseListFragment {
	
	private VodItemAdapter mAdapter;
	private List<TopicsEntity> mTopics;
	
	private TopicsEntity rootEntity;
	
	private View view;

	
	private String type="video";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is built once, so when the pager asks for it again the list is kept and nothing
		// is fetched again.
		if(view==null) {
			// The "entity" argument must be set before the view is created, as both tab fragments
			// do; loadData calls rootEntity.getId() and needs it to be present.
			rootEntity = getArguments().getParcelable("entity");
			view = inflater.inflate(R.layout.fragment_vod_item, container, false);
			mTopics = new ArrayList<TopicsEntity>();
			//向第一个item中添加
			mTopics.add(rootEntity);
			mAdapter = new VodItemAdapter(getActivity());
			mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.vod_item_lv);
			mPullToRefreshListView.setAdapter(mAdapter);
			mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// After the header views are subtracted, row 0 is rootEntity itself, so
					// tapping the first row opens the parent topic's list.
					int cur = position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();
					Intent intent = new Intent(getActivity(), NowLiveListActivity.class);
					intent.putExtra("extra_type_video_list", 5);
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
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);
        int next = 0;
        // A refresh starts at 0; load-more continues from mNextPageIndex only when it is positive.
        if (isLoadMore && mNextPageIndex > 0) {
            next = mNextPageIndex;
        }
        // rootEntity's id is the parent filter, where TabVodCenterFragment passes 0L.
        ApiHelper.getInstance(getActivity()).getTopicList(next, 20, rootEntity.getId(), type,new MyRequestCallBack<TopicsArray>() {

            @Override
            public void onSuccess(TopicsArray result) {
                Logger.d(TabSquareTopicFragment.class, "Result : " + result);
                if (result != null) {
                    // A refresh rebuilds the list with rootEntity first, so it stays at index 0;
                    // load-more only appends.
                    if (!isLoadMore) {
                        mTopics.clear();
                        mTopics.add(rootEntity);
                    }
                    mTopics.addAll(result.getTopics());
                    mAdapter.setData(mTopics);
                    mAdapter.notifyDataSetChanged();
                    mNextPageIndex = result.getNext();
                }
                // The count passed is the whole list size including rootEntity, for example 1 + 20
                // after a full first page; a null result passes the current size.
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
                // Errors and failures pass 0 and leave mTopics as it is shown.
                onRefreshComplete(0);
                NetworkUtil.handleRequestFailed(msg);
                onRequestFailed(msg);
            }
        });
    }

}
