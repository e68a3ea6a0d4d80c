/*
 * Lists topics in a pull-to-refresh list whose pull gestures are turned off, loading the first
 * page from getTopicList on each start. mTopics is kept for click handling, and each response's
 * topics are handed to TopicsAdapter through setData. Tapping a topic opens VideoListActivity set
 * to list that topic's videos.
 */
package com.valvivio.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvivio.video.activity.list.VideoListActivity;
import com.valvivio.video.adapter.TopicsAdapter;
import com.valvivio.video.base.BaseListFragment;
import com.valvivio.video.bean.TopicsArray;
import com.valvivio.video.bean.TopicsEntity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TabSquareTopicFragment extends BaseListFragment {
    /**
     * Created in onCreate rather than onCreateView, so it outlives view recreation; clicked rows
     * are looked up here.
     */
    private List<TopicsEntity> mTopics;

    private TopicsAdapter mAdapter;
    /**
     * Topic category sent with every getTopicList request.
     */
    private String type = "video";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTopics = new ArrayList<TopicsEntity>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.topic_lv);

        mAdapter = new TopicsAdapter(getActivity());
        // Turns off the list's pull gestures.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshListView.setAdapter(mAdapter);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoListActivity.class);
                // Tells VideoListActivity to list one topic's videos; the id and title go as
                // strings, built by concatenating with an empty string.
                intent.putExtra("extra_type_video_list", "topic_video_list");
                // The header view count is subtracted from the row position to index mTopics.
                intent.putExtra("extra_topic_id", "" + mTopics.get(position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount()).getId());
                intent.putExtra("extra_topic_title", "" + mTopics.get(position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount()).getTitle());
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Utils.statisticEvent(activity, "square_topic");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start requests the first page again, replacing mTopics.
        loadData(false);
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        super.loadData(isLoadMore);
        // Index 0 unless load-more has a positive next index stored; each request asks for 20
        // topics.
        int index = 0;
        if (isLoadMore && mNextPageIndex > 0) {
            index = mNextPageIndex;
        }
        ApiHelper.getInstance(getActivity()).getTopicList(index, 20, 0L, type, new MyRequestCallBack<TopicsArray>() {
            @Override
            public void onSuccess(TopicsArray result) {
                Logger.d(TabSquareTopicFragment.class, "Result : " + result);
                if (result != null) {
                    // A refresh clears mTopics before appending, and the adapter is given only
                    // this response's topics.
                    if (!isLoadMore)
                        mTopics.clear();
                    mTopics.addAll(result.getTopics());
                    mAdapter.setData(result.getTopics());
                    mAdapter.notifyDataSetChanged();
                }

                // A null result reports a count of zero to onRefreshComplete.
                onRefreshComplete(result == null ? 0 : result.getCount());
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                // An error only shows its message; onRefreshComplete is not called here.
                SingleToast.show(getActivity(), errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);

                // A failure goes to the shared handler and then to onRequestFailed.
                onRequestFailed(msg);
            }
        });
    }


}
