/*
 * Shows a paged list of users the given user follows. That user comes from the "extra_user_id"
 * intent extra, or from the stored user number in Preferences when the extra is empty. onResume
 * clears the list and calls loadData(false), which asks ApiHelper.getFollowList for 20 users per
 * page and writes them into usersEntityList, the list the adapter holds. After each non-empty
 * page, whetherPullToRefresh enables or disables pull-up loading.
 */
package com.valvivio.video.activity.list;

import android.os.Bundle;
import android.text.TextUtils;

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
import com.valvivio.video.utils.SingleToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表页
 */
public class FollowersListActivity extends BaseListActivity {

    private FollowerFansAdapter mAdapter;

    /**
     * Shared by reference with the adapter, so it is always changed in place.
     */
    private List<UserEntity> usersEntityList = new ArrayList<>();
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);
        setTitle(R.string.follow);

        // Resolved once here, and every page request reuses it.
        name = getIntent().getStringExtra("extra_user_id");
        if (TextUtils.isEmpty(name)) {
            name = Preferences.getInstance(this).getUserNumber();
        }
        mAdapter = new FollowerFansAdapter(getApplicationContext(), 1);
        mAdapter.setData(usersEntityList);
        mPullToRefreshListView.setAdapter(mAdapter);

    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);
        int nextPageIndex = 0;
        // A refresh, or a load-more with no positive stored index yet, asks for page 0.
        if (isLoadMore && mNextPageIndex > 0) {
            nextPageIndex = mNextPageIndex;
        }

        ApiHelper.getInstance(FollowersListActivity.this).getFollowList(name, nextPageIndex, 20,
                new MyRequestCallBack<UserArray>() {
                    @Override
                    public void onSuccess(UserArray user) {
                        // A refresh replaces the rows, while load-more appends to them.
                        if (!isLoadMore) {
                            usersEntityList.clear();
                        }
                        // An empty or null page keeps the earlier next index and pull mode.
                        if (user != null && user.getUsers().size() > 0) {
                            mNextPageIndex = user.getNext();
                            usersEntityList.addAll(user.getUsers());
                            whetherPullToRefresh(usersEntityList);
                        }
                        mAdapter.notifyDataSetChanged();
                        onRefreshComplete(user == null ? 0 : user.getCount());
                    }

                    @Override
                    public void onFailure(String msg) {
                        NetworkUtil.handleRequestFailed(msg);
                        onRequestFailed(msg);
                    }

                    @Override
                    public void onError(String msg) {
                        // An error shows the no_friend message and ends the refresh with a count
                        // of 0.
                        SingleToast.show(FollowersListActivity.this, R.string.no_friend);
                        onRefreshComplete(0);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptied before the reload so page 0 starts from an empty list. The adapter is next
        // notified when the response arrives.
        if (usersEntityList.size() > 0) {
            usersEntityList.clear();
        }
        loadData(false);
    }

    private void whetherPullToRefresh(List<UserEntity> usersEntities) {
        // The threshold is one below the last visible position. Example: with position 9, a list
        // of 8 users keeps only pull-down, while 9 users enable BOTH.
        if (usersEntities.size() <= mPullToRefreshListView.getRefreshableView().getLastVisiblePosition() - 1) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

}
