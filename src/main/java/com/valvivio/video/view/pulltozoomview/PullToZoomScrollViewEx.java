/*
 * Builds a ScrollView around a vertical column whose first child is the header container and whose
 * next child is the content view. A pull counts as starting only when the scroll offset is zero.
 */
package com.valvivio.video.view.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView holding a zoomable header and, below it, the scroll content view.
 */
public class PullToZoomScrollViewEx extends PullToZoomBase<ScrollView> {

    private LinearLayout mRootContainer;
    private View mContentView;

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRootView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        mRootContainer = new LinearLayout(context);
        mRootContainer.setOrientation(LinearLayout.VERTICAL);
        // Added first, so the header stays above any content view added later.
        mRootContainer.addView(mHeaderContainer);
        scrollView.addView(mRootContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRootView.getScrollY() == 0;
    }

    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        mHeaderContainer.setLayoutParams(layoutParams);
        // The height given here becomes the resting height the header springs back to.
        mHeaderHeight = layoutParams.height;
    }

    public void setScrollContentView(View contentView) {
        // The previous content is removed before the new one is added, so the column holds only
        // the header and one content view.
        if (mContentView != null) {
            mRootContainer.removeView(mContentView);
        }
        mContentView = contentView;
        mRootContainer.addView(contentView);
    }
}
