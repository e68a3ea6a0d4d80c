/*
 * Shows a pull-to-refresh list of live notices loaded 20 at a time from liveNoticeRecommendList.
 * onCreateView creates the list and adapter, and onStart loads the first page. The callback
 * replaces or appends notices, stores the next page index and reports the count to
 * onRefreshComplete. Tapping a notice opens PlayerActivity with its video id.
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
import com.valvivio.video.activity.PlayerActivity;
import com.valvivio.video.adapter.LiveNoticeAdapter;
import com.valvivio.video.base.BaseListFragment;
import com.valvivio.video.bean.LiveInfoEntityArray;
import com.valvivio.video.bean.LiveNoticeEntity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现视频中预告Fragment
 */
public class TabSquareScheduleFragment extends BaseListFragment {

    private ViewPager mViewPager;

    /**
     * Created anew in each onCreateView together with mAdapter, which is constructed with it;
     * callbacks change it and then notify the adapter.
     */
    private List<LiveNoticeEntity> mLiveNotices;
    private LiveNoticeAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mLiveNotices = new ArrayList<LiveNoticeEntity>();

        View squareView = inflater.inflate(R.layout.fragment_square, container, false);

        mPullToRefreshListView = (PullToRefreshListView) squareView.findViewById(R.id.refresh_lv);
        mAdapter = new LiveNoticeAdapter(getActivity(), mLiveNotices, 0);
        mPullToRefreshListView.setAdapter(mAdapter);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                // The list's header views are subtracted from the row position to index
                // mLiveNotices, so a position equal to the header count maps to the first notice.
                intent.putExtra("extra_video_id", mLiveNotices.get(position - ((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount()).getVid());
                startActivity(intent);
            }
        });

        return squareView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Records a usage event each time the fragment attaches.
        Utils.statisticEvent(activity, "square_live_notice");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the first page and replaces the shown notices.
        loadData(false);
    }

    @Override
    protected void loadData(boolean isLoadMore) {
        super.loadData(isLoadMore);

        // A refresh starts from 0; load-more uses the stored next index when it is positive and 0
        // otherwise.
        int index = 0;
        if (isLoadMore && mNextPageIndex > 0) {
            index = mNextPageIndex;
        }

        ApiHelper.getInstance(getActivity()).liveNoticeRecommendList(index, 20, new MyRequestCallBack<LiveInfoEntityArray>() {
            @Override
            public void onSuccess(LiveInfoEntityArray result) {
                if (result != null) {

                    // A refresh replaces the notices while load-more appends, so two pages of 20
                    // give 40 rows.
                    if (!isLoadMore) {
                        mLiveNotices.clear();
                    }

                    mLiveNotices.addAll(result.getNotices());
                    mAdapter.notifyDataSetChanged();
                    mNextPageIndex = result.getNext();
                    onRefreshComplete(result.getCount());
                } else {
                    // This runs for a null result.
                    onRefreshComplete(0);
                }
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                // An error ends the refresh with a count of zero; no message is shown here.
                onRefreshComplete(0);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);

                // A failure goes to the shared handler and then ends the refresh with a count of
                // zero.
                onRefreshComplete(0);
            }
        });

    }
}
