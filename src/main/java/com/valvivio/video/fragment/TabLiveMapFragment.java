/*
 * Shows a pull-to-refresh list of live topics fetched from ApiHelper in pages of 20, and opens a
 * topic-specific activity on tap. onCreateView builds the list and adapter and starts the first
 * load. loadData either replaces mTopics or appends to it, pushes the list into the adapter, and
 * records the server's next index for the following load-more call. Each response path ends in
 * onRefreshComplete, so the pull-to-refresh state is released.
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
import com.valvivio.video.activity.list.NowLiveListActivity;
import com.valvivio.video.adapter.VodCenterAdapter;
import com.valvivio.video.base.BaseListFragment;
import com.valvivio.video.bean.TopicsArray;
import com.valvivio.video.bean.TopicsEntity;
import com.valvivio.video.carlive.resource.ResourceListActivity1;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;

import java.util.ArrayList;
import java.util.List;

public class TabLiveMapFragment extends BaseListFragment {
    private VodCenterAdapter mAdapter;
    private List<TopicsEntity> mTopics;
    private static final String ROOT_GROUP_ID = "1000106";
    /**
     * Topic type sent with every list request.
     */
    private String type = "live";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_live_map, container, false);

        mTopics = new ArrayList<>();

        mAdapter = new VodCenterAdapter(getActivity());

        mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.vodlive_center_lv);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list may carry header views, so the raw position is shifted by the header
                // count to index mTopics; for example, one header and position 3 give topic 2.
                int cur = position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount();

                // Topic id 35 opens the resource list screen with no extras; any other topic opens
                // the live list, keyed by its id as a string.
                if (mTopics.get(cur).getId() == 35) {
                    Intent intent = new Intent(getActivity(), ResourceListActivity1.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), NowLiveListActivity.class);
                    intent.putExtra("extra_title", mTopics.get(cur).getDescription());
                    intent.putExtra("extra_type_video_list", 2);
                    intent.putExtra("extra_topic_id", mTopics.get(cur).getId() + "");
                    startActivity(intent);
                }

            }
        });

        loadData(false);

        return mView;
    }

    private void startEmptyView(String description) {
        Intent intent = new Intent(getActivity(), EmptyActivity.class);
        intent.putExtra("extra_topic_title", description);
        startActivity(intent);
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        super.loadData(isLoadMore);
        // Load-more resumes from the stored next index when it is positive; a refresh, or a
        // non-positive index, starts at 0. For example, isLoadMore with mNextPageIndex 40 requests
        // from 40, and with -1 from 0.
        int mNextIndex = isLoadMore ? (mNextPageIndex > 0 ? mNextPageIndex : 0) : 0;

        ApiHelper.getInstance(getActivity()).getTopicList(mNextIndex, 20, 0, type, new MyRequestCallBack<TopicsArray>() {

            @Override
            public void onSuccess(TopicsArray result) {
                Logger.d(TabSquareTopicFragment.class, "Result : " + result);
                if (result != null) {
                    // A refresh drops the old topics before the new page is appended; load-more
                    // keeps them.
                    if (!isLoadMore) {
                        mTopics.clear();
                    }

                    mTopics.addAll(result.getTopics());
                    mAdapter.setData(mTopics);
                    mAdapter.notifyDataSetChanged();
                    // Stored for the next load-more request.
                    mNextPageIndex = result.getNext();
                }

                // A null result counts as zero items loaded.
                onRefreshComplete(result == null ? 0 : result.getCount());
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                SingleToast.show(getActivity(), errorInfo);

                onRefreshComplete(0);
            }

            @Override
            public void onFailure(String msg) {
                // The refresh state is released before the failure is passed to the network helper
                // and the base class.
                onRefreshComplete(0);
                NetworkUtil.handleRequestFailed(msg);
                onRequestFailed(msg);
            }
        });
    }
}
