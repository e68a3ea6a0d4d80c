/*
 * Fragment version of the list base: initListView wires the pull-to-refresh list and an EmptyView
 * in onActivityCreated. Subclasses fetch pages in loadData and report through onRefreshComplete or
 * onRequestFailed. mNextPageIndex goes back to 0 on pull-down and is left to subclasses on
 * pull-up. Results that arrive after the fragment is detached are ignored through isAdded checks.
 */
package com.valvivio.video.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvivio.video.view.EmptyView;

public abstract class BaseListFragment extends BaseFragment {

    protected PullToRefreshListView mPullToRefreshListView;
    protected EmptyView mEmptyView;

    private boolean mIsNoMoreData;
    protected int mNextPageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mPullToRefreshListView must be set before this, since initListView dereferences it. It
        // runs before super.onActivityCreated, so the listener and empty view exist during the
        // base class's handling.
        initListView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides a loading view that is still showing when the fragment pauses mid-request.
        mEmptyView.closeLoadingView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initListView() {
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        loadData(false);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        loadData(true);
                    }
                });
        mEmptyView = new EmptyView(getActivity(), mPullToRefreshListView.getRefreshableView());
    }

    protected void loadData(boolean isLoadMore) {
        // The loading view covers only an empty list; a refresh of rows already shown keeps them
        // visible.
        if (mEmptyView != null && isListViewEmpty())
            mEmptyView.showLoadingView();

        //底部加载更多数据时不需要将页数置为0
        if (!isLoadMore) {
            mNextPageIndex = 0;
        }
    }

    protected void onRefreshComplete(int updateCount) {
        // getString needs an attached fragment, so a response that arrives after detach does
        // nothing.
        if (isAdded()) {
            mPullToRefreshListView.onRefreshComplete();

            if (isListViewEmpty() && updateCount == 0) {
                if (isAdded() && mEmptyView != null) {
                    mEmptyView.setTitle(getString(R.string.empty_title));
                    mEmptyView.showEmptyView();
                }
            } else if (!isListViewEmpty() && updateCount < 20) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mIsNoMoreData = true;
            } else if (updateCount == 20)
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    protected void onRequestFailed(String msg) {
        if (isAdded()) {
            mPullToRefreshListView.onRefreshComplete();
            if (mEmptyView != null && isAdded()) {
                mEmptyView.setTitle(getString(R.string.msg_network_bad_check_retry));
                // Unlike the activity base, a failure here shows the error view rather than the
                // empty view.
                mEmptyView.showErrorView();
            }
        }
    }


    private boolean isListViewEmpty() {
        ListView listView = mPullToRefreshListView.getRefreshableView();
        // For example, one header and one footer with no data give getCount 2, so listCount is 0
        // and the list counts as empty.
        int listCount = listView.getCount() - listView.getHeaderViewsCount()
                - listView.getFooterViewsCount();

        return listCount == 0;
    }
}
