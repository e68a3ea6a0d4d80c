/*
 * Shows a pull-to-refresh list of videos fetched 20 at a time from one of two endpoints, picked by
 * the list type set before the fragment starts. onCreateView builds the list and adapter, and
 * onStart triggers a fresh load. loadData's callbacks fill mVideoList, store the next page index
 * and report the page size to onRefreshComplete. Tapping a row opens PlayerActivity with that
 * video's id.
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

/**
 * 发现视频主页推荐和点播页面的Fragment
 */
public class TabSquareNowFragment extends BaseListFragment {

    private CirclePageIndicator indicator;

    /**
     * Rows shown by mAdapter, created anew in each onCreateView; the callbacks change it and then
     * call notifyDataSetChanged.
     */
    private List<VideoEntity> mVideoList;

    public final static int TYPE_RECOMMEND_LIST = 1;
    public final static int TYPE_NOW_LIST = 2;

    /**
     * Defaults to the recommend endpoint; setListType must be called before onStart for
     * TYPE_NOW_LIST to apply to the first load.
     */
    private int mCurrentViewType = TYPE_RECOMMEND_LIST;

    private SquareVideoAdapter mAdapter;

    public void setListType(int viewType) {
        mCurrentViewType = viewType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mVideoList = new ArrayList<VideoEntity>();

        View squareView = inflater.inflate(R.layout.fragment_square, container, false);

        indicator = (CirclePageIndicator) squareView.findViewById(R.id.indicator);

        mPullToRefreshListView = (PullToRefreshListView) squareView.findViewById(R.id.refresh_lv);
        mAdapter = new SquareVideoAdapter(getActivity().getApplicationContext(), mVideoList);
        mPullToRefreshListView.setAdapter(mAdapter);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                // The row position counts the list's header views, so their number is subtracted;
                // with one header, position 1 maps to mVideoList index 0.
                intent.putExtra("extra_video_id", mVideoList.get(position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount()).getVid());
                startActivity(intent);
            }
        });

        return squareView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Records a usage event each time the fragment attaches to an activity.
        Utils.statisticEvent(activity, "square_now");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads the first page, replacing the current rows.
        loadData(false);
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        super.loadData(isLoadMore);

        // A refresh always asks from index 0, and load-more continues from the index the last
        // response returned. For example, if a first page reported next 20, the second request
        // asks from 20. Load-more falls back to 0 when no positive index is stored.
        int index = 0;
        if (isLoadMore && mNextPageIndex > 0) {
            index = mNextPageIndex;
        }

        if (mCurrentViewType == TYPE_RECOMMEND_LIST) {
            ApiHelper.getInstance(getActivity()).getLiveRecommendList(index, 20, new MyRequestCallBack<VideoEntityArray>() {
                @Override
                public void onSuccess(VideoEntityArray result) {
                    if (result != null) {
                        // A refresh replaces the rows while load-more appends, so a second page of
                        // 20 after a first of 20 leaves 40 rows.
                        if (!isLoadMore) {
                            mVideoList.clear();
                        }
                        mVideoList.addAll(result.getVideos());
                        mNextPageIndex = result.getNext();
                        mAdapter.notifyDataSetChanged();
                    }
                    // A null result still ends the refresh, reporting a count of zero.
                    onRefreshComplete(result == null ? 0 : result.getCount());
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);

                    SingleToast.show(getActivity(), errorInfo);
                    // An error shows its message and ends the refresh with a count of zero.
                    onRefreshComplete(0);
                }

                @Override
                public void onFailure(String msg) {
                    NetworkUtil.handleRequestFailed(msg);

                    // A network failure goes to the shared failure handler and then to
                    // onRequestFailed instead of onRefreshComplete.
                    onRequestFailed(msg);
                }
            });
        } else if (mCurrentViewType == TYPE_NOW_LIST) {
            ApiHelper.getInstance(getActivity()).getLiveNowList(index, 20, new MyRequestCallBack<VideoEntityArray>() {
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
