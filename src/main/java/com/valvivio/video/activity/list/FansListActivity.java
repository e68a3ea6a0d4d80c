/*
 * Shows a paged list of users who follow a given user. That user is taken from the "extra_user_id"
 * intent extra, or from the stored user number in Preferences when the extra is missing or empty.
 * onResume empties the list and calls loadData(false), which asks ApiHelper.getFanList for 20
 * users, starting at page 0 or at the base class's mNextPageIndex for load-more. Responses are
 * written into usersEntityList, the list the adapter already holds. whetherPullToRefresh then
 * decides whether pull-up loading stays enabled.
 */
package com.valvivio.video.activity.list;

import android.content.Intent;
import android.os.Bundle;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.valvivio.video.adapter.FollowerFansAdapter;
import com.valvivio.video.base.BaseListActivity;
import com.valvivio.video.bean.UserArray;
import com.valvivio.video.bean.UserEntity;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示关注自己的人列表
 */
public class FansListActivity extends BaseListActivity {

    private FollowerFansAdapter mAdapter;

    /**
     * Handed to the adapter by reference in onCreate, so callbacks and onResume change it in place
     * and only need notifyDataSetChanged to redraw.
     */
    private List<UserEntity> usersEntityList = new ArrayList<>();
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        setTitle(R.string.fans);

        Intent intent = getIntent();
        if (intent != null) {
            name = intent.getStringExtra("extra_user_id");
        }

        mAdapter = new FollowerFansAdapter(getApplicationContext(), 2);
        mAdapter.setData(usersEntityList);
        mPullToRefreshListView.setAdapter(mAdapter);

        mEmptyView.setEmptyIcon(R.drawable.personal_empty);
        mEmptyView.setTitle(getString(R.string.no_fans_tips));
        mEmptyView.setSubTitle(getString(R.string.no_fans_subtitle));
        Utils.setTextLeftDrawable(this, mEmptyView.getSubTitleTextView(), R.drawable.personal_empty_follow_living);
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);
        int nextPageIndex = 0;
        // Page 0 is sent on a refresh, and also on load-more while no positive next index has been
        // stored.
        if (isLoadMore && mNextPageIndex > 0) {
            nextPageIndex = mNextPageIndex;
        }

        // Resolved here and written back to the field, so the Preferences fallback is read once
        // and reused for later pages.
        if ("".equals(name) || null == name){
            name = Preferences.getInstance(getApplicationContext()).getUserNumber();
        }
        ApiHelper.getInstance(this).getFanList(name, nextPageIndex, 20,
                new MyRequestCallBack<UserArray>() {
                    @Override
                    public void onSuccess(UserArray user) {
                        if (!isLoadMore) {
                            usersEntityList.clear();
                        }
                        // An empty or null page leaves mNextPageIndex and the pull mode as they
                        // were.
                        if (user != null && user.getUsers().size() > 0) {
                            mNextPageIndex = user.getNext();
                            usersEntityList.addAll(user.getUsers());
                            whetherPullToRefresh(usersEntityList);
                        }
                        mAdapter.notifyDataSetChanged();
                        onRefreshComplete(user == null ? 0 : user.getCount());
                    }

                    @Override
                    public void onError(String errorInfo) {
                        onRefreshComplete(0);
                    }

                    @Override
                    public void onFailure(String msg) {
                        NetworkUtil.handleRequestFailed(msg);
                        onRequestFailed(msg);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and notifying before the request keeps rows from an earlier visit off screen
        // while page 0 reloads.
        if (usersEntityList.size() > 0) {
            usersEntityList.clear();
            mAdapter.notifyDataSetChanged();
        }
        loadData(false);
    }

    /**
     * Example: with 8 users and the last visible position at 9, everything fits, so only pull-down
     * stays; with 30 users, BOTH also allows pull-up for the next page.
     */
    private void whetherPullToRefresh(List<UserEntity> usersEntities) {
        if (usersEntities.size() <= mPullToRefreshListView.getRefreshableView().getLastVisiblePosition()) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

}
