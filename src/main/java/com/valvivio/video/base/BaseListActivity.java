/*
 * Base for list screens whose layout holds a pull-to-refresh list with id refresh_lv.
 * setContentView wires pull down to loadData(false) and pull up to loadData(true), and attaches an
 * EmptyView. Subclasses override loadData to fetch a page and report back through
 * onRefreshComplete or onRequestFailed. Both end the refresh animation and switch between the
 * empty view and the paging modes.
 */
package com.valvivio.video.base;

import android.os.Bundle;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.view.EmptyView;

public abstract class BaseListActivity extends BaseActivity {

    private static final String TAG = BaseListActivity.class.getSimpleName();

    protected PullToRefreshListView mPullToRefreshListView;
    protected EmptyView mEmptyView;

    private boolean mIsNoMoreData;
    protected int mNextPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Looked up here because the views exist only once the layout is set; a layout without
        // refresh_lv leaves this null and setMode then fails.
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_lv);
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
        mEmptyView = new EmptyView(this, mPullToRefreshListView.getRefreshableView());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The base version only shows the loading view; overrides that call super keep that behaviour.
     */
    protected void loadData(boolean isLoadMore) {
        if (mEmptyView != null)
            mEmptyView.showLoadingView();
    }

    protected void onRefreshComplete(int updateCount) {
        mPullToRefreshListView.onRefreshComplete();

        ListView listView = mPullToRefreshListView.getRefreshableView();
        // Header and footer views are subtracted so that only data rows count.
        int listCount = listView.getCount() - listView.getHeaderViewsCount()
                - listView.getFooterViewsCount();
        // Treats 20 as the page size: with 35 rows shown and 15 new, pull-up is turned off (pull
        // from start only), and exactly 20 turns it back on. Above 20, or an empty list with some
        // new rows, leaves the mode as it is.
        if (listCount == 0 && updateCount == 0) {
            mEmptyView.setTitle(getString(R.string.empty_title));
            mEmptyView.showEmptyView();
        } else if (listCount > 0 && updateCount < 20) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            mIsNoMoreData = true;
        } else if (updateCount == 20)
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        BaseType.log("onRefreshComplete done " + listCount);
    }

    protected void onRequestFailed(String msg) {
        mPullToRefreshListView.onRefreshComplete();

        if (mEmptyView != null) {
            mEmptyView.setTitle(getString(R.string.msg_network_bad_check_retry));
            mEmptyView.showEmptyView();
        }
    }
}
