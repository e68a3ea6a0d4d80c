/*
 * Lists live videos in a pull-to-refresh list, showing either recommended videos or videos that
 * are live now, depending on the type set through setListType. Every resume reloads the first
 * page. loadData pages by the next index the server returns, twenty videos per request, replacing
 * the list on refresh and appending to it on load-more. Tapping a row opens the player with that
 * video's id.
 */
package com.valvivio.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.CirclePageIndicator;
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.adapter.SquareVideoAdapter;
import com.valvivio.video.base.BaseListFragment;
import com.valvivio.video.bean.VideoEntity;
import com.valvivio.video.bean.VideoEntityArray;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TabSquareLiveFragment extends BaseListFragment {
    /**
     * 查看当前推荐的直播视频
     */
    public static final int TYPE_RECOMMEND_LIST = 1;
    /**
     * 查看当前正在直播的视频
     */
    public static final int TYPE_NOW_LIST = 2;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place and
     * never reassigned after onCreateView.
     */
    private List<VideoEntity> mVideoList;
    private SquareVideoAdapter mAdapter;
    private CirclePageIndicator indicator;
    private ViewPager mViewPager;

    /**
     * Defaults to the recommended list. A value other than the two constants makes loadData send
     * no request.
     */
    private int mCurrentViewType = TYPE_RECOMMEND_LIST;

    /**
     * Takes effect on the next loadData, so it must be set before onResume for the first load to
     * use it.
     */
    public void setListType(int type) {
        this.mCurrentViewType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mVideoList = new ArrayList<VideoEntity>();
        View squareView = inflater.inflate(R.layout.fragment_square, container, false);

        indicator = (CirclePageIndicator) squareView.findViewById(R.id.indicator);
        mPullToRefreshListView = (PullToRefreshListView) squareView.findViewById(R.id.refresh_lv);
        mAdapter = new SquareVideoAdapter(getActivity().getApplicationContext(), mVideoList);
        mPullToRefreshListView.setAdapter(mAdapter);
        mPullToRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Subtracts the header count from the clicked position to get the list
                        // index. Example: with one header view, tapping position 3 reads
                        // mVideoList index 2.
                        Intent intent = new Intent(getActivity(), PlayerActivity.class);
                        // The position includes the list's header views
                        intent.putExtra("extra_video_id", mVideoList.get(position -
                                ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount()).getVid());
                        startActivity(intent);
                    }
                });

        return squareView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Utils.statisticEvent(activity, "square_live");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page one on every resume, so coming back from the player refreshes the list.
        loadData(false);
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);
        // A load-more uses the stored next index only when it is positive, and everything else
        // starts at 0. Example: a next index of 40 on load-more requests from 40, while a next
        // index of 0 restarts at 0.
        final int position = isLoadMore && mNextPageIndex > 0 ? mNextPageIndex : 0;

        if (mCurrentViewType == TYPE_RECOMMEND_LIST) {
            ApiHelper.getInstance(getActivity()).getLiveRecommendList(position, 20, new MyRequestCallBack<VideoEntityArray>() {
                @Override
                public void onSuccess(VideoEntityArray result) {
                    if (result != null) {
                        // A refresh drops the old rows before appending the new page, and a
                        // load-more keeps them.
                        if (!isLoadMore) {
                            mVideoList.clear();
                        }
                        mVideoList.addAll(result.getVideos());
                        // Stores the server's next index for the following load-more request.
                        mNextPageIndex = result.getNext();
                        mAdapter.notifyDataSetChanged();
                    }
                    // Reports the returned count to the base class, or 0 when the result is null.
                    onRefreshComplete(result == null ? 0 : result.getCount());
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    SingleToast.show(getActivity(), errorInfo);
                    // Shows the server's error text as a toast and ends the refresh with a count
                    // of 0.
                    onRefreshComplete(0);
                }

                @Override
                public void onFailure(String msg) {
                    NetworkUtil.handleRequestFailed(msg);
                    onRequestFailed(msg);
                }
            });
        } else if (mCurrentViewType == TYPE_NOW_LIST) {
            // Handles the reply the same way as the recommended branch and differs only in which
            // endpoint it calls.
            ApiHelper.getInstance(getActivity()).getLiveNowList(position, 20, new MyRequestCallBack<VideoEntityArray>() {
                @Override
                public void onSuccess(VideoEntityArray result) {
                    if (result != null) {
                        if (!isLoadMore) {
                            mVideoList.clear();
                        }
                        mVideoList.addAll(result.getVideos());
                        mNextPageIndex = result.getNext();
                        mAdapter.notifyDataSetChanged();
                    }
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
                    NetworkUtil.handleRequestFailed(msg);
                    onRequestFailed(msg);
                }
            });
        }
    }
}
