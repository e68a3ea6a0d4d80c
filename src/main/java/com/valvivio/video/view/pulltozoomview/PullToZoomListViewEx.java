package com.valvivio.video.view.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.valvivio.video.activity.FriendsUserInfoActivity;

/**
 * A ListView under a zoomable header. Scrolled to its end, it shows a loading footer and asks the
 * screen behind the LoadDataCallback for its next page; removeView takes the footer away again.
 */
public class PullToZoomListViewEx extends PullToZoomBase<ListView> implements AbsListView.OnScrollListener {

    public interface LoadDataCallback {
        FriendsUserInfoActivity loading();
    }

    private LoadDataCallback mLoadDataCallback;
    private ProgressBar mLoadingFooter;
    private boolean mIsLoading;

    public PullToZoomListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRootView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.addHeaderView(mHeaderContainer);
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        if (mRootView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = mRootView.getChildAt(0);
        return first == null || first.getTop() >= mRootView.getTop();
    }

    public void setAdapter(ListAdapter adapter) {
        mRootView.setAdapter(adapter);
    }

    public void setHeaderLayoutParams(AbsListView.LayoutParams layoutParams) {
        mHeaderContainer.setLayoutParams(layoutParams);
        mHeaderHeight = layoutParams.height;
    }

    /**
     * Sets the callback that loads the next page (a setter, despite its name).
     */
    public void getLoadDataCallback(LoadDataCallback callback) {
        mLoadDataCallback = callback;
    }

    /**
     * Removes the loading footer once a page has arrived.
     */
    public void removeView() {
        if (mLoadingFooter != null) {
            mRootView.removeFooterView(mLoadingFooter);
        }
        mIsLoading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mLoadDataCallback == null || mIsLoading || totalItemCount == 0
                || firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        final FriendsUserInfoActivity screen = mLoadDataCallback.loading();
        if (screen != null && screen.nextPage > 0) {
            mIsLoading = true;
            // Out of the scroll callback, which may run inside a layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingFooter == null) {
                        mLoadingFooter = new ProgressBar(getContext());
                    }
                    mRootView.addFooterView(mLoadingFooter);
                    screen.loadData(screen.nextPage);
                }
            });
        }
    }
}
