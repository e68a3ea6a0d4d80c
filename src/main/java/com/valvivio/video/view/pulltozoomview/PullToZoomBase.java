/*
 * Wraps a scrolling view built by the subclass and resizes the header container on a downward
 * pull. onInterceptTouchEvent watches gestures that begin while isReadyForPullStart holds, and
 * takes them over once the finger moves down past the touch slop. onTouchEvent then sets the
 * container height to its resting height plus half the pull distance. On release or cancel,
 * springBack animates the height back to the resting height. Both handlers ignore touches while
 * there is no zoom view or the container is hidden.
 */
package com.valvivio.video.view.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Holds a scrolling root view whose top is a header container: the zoom view with the header
 * view over it. Pulling down at the top stretches the container, and it springs back on release.
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout implements IPullToZoom<T> {

    private static final float FRICTION = 2.0f;

    protected T mRootView;
    protected FrameLayout mHeaderContainer;
    protected View mZoomView;
    protected View mHeaderView;
    protected int mHeaderHeight;

    private boolean mIsParallax = true;
    private boolean mIsZooming;
    private boolean mIsBeingDragged;
    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionY;
    private final int mTouchSlop;

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The container has to exist before createRootView runs, because subclasses place it
        // inside the root view they build.
        mHeaderContainer = new FrameLayout(context);
        mRootView = createRootView(context, attrs);
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A view given as XML child becomes the header view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child 0 is the root view added in the constructor, so index 1 is the first child
        // declared in XML; only that one child is moved into the header.
        if (getChildCount() > 1) {
            View header = getChildAt(1);
            removeView(header);
            setHeaderView(header);
        }
    }

    protected abstract T createRootView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    /**
     * No layout sets styled attributes; the views are set from code.
     */
    @Override
    public void handleStyledAttributes(TypedArray a) {
    }

    public void setZoomView(View zoomView) {
        if (mZoomView != null) {
            mHeaderContainer.removeView(mZoomView);
        }
        mZoomView = zoomView;
        // Index 0 puts the zoom view beneath the header view, which the FrameLayout draws on top
        // of it.
        mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            mHeaderContainer.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        mHeaderContainer.addView(headerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setParallax(boolean isParallax) {
        mIsParallax = isParallax;
    }

    @Override
    public T getPullRootView() {
        return mRootView;
    }

    @Override
    public View getZoomView() {
        return mZoomView;
    }

    @Override
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        // Pull-to-zoom stays off until setZoomView has been called.
        return mZoomView != null;
    }

    @Override
    public boolean isZooming() {
        return mIsZooming;
    }

    @Override
    public boolean isHideHeader() {
        return mHeaderContainer.getVisibility() != VISIBLE;
    }

    @Override
    public boolean isParallax() {
        return mIsParallax;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isPullToZoomEnabled() || isHideHeader()) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag has started, every later move is taken away from the children.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN && isReadyForPullStart()) {
            mInitialMotionY = mLastMotionY = ev.getY();
            mLastMotionX = ev.getX();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && isReadyForPullStart()) {
            float dy = ev.getY() - mLastMotionY;
            float dx = ev.getX() - mLastMotionX;
            // A drag starts only when the move goes down by more than the touch slop and is more
            // vertical than horizontal. mInitialMotionY keeps the down point, so the pull is still
            // measured from there.
            if (dy > mTouchSlop && dy > Math.abs(dx)) {
                mLastMotionY = ev.getY();
                mLastMotionX = ev.getX();
                mIsBeingDragged = true;
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isPullToZoomEnabled() || isHideHeader()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPullStart()) {
                    mInitialMotionY = mLastMotionY = ev.getY();
                    // Claims the gesture only when the content is at its top, so the following
                    // move and up events reach this view.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = ev.getY();
                    // The resting height is read from the laid-out container on the first move,
                    // unless a subclass has already set it.
                    if (mHeaderHeight <= 0) {
                        mHeaderHeight = mHeaderContainer.getHeight();
                    }
                    // The pull is measured from the down point and divided by FRICTION. With a
                    // resting height of 300 px and the finger 120 px below where it went down, the
                    // height becomes 360. A finger above the start point is clamped to 0, which
                    // gives 300.
                    setHeaderHeight(mHeaderHeight + Math.round(Math.max(mLastMotionY - mInitialMotionY, 0) / FRICTION));
                    mIsZooming = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mIsZooming) {
                        springBack();
                        mIsZooming = false;
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // While the container has no layout params, nothing changes.
        if (lp != null) {
            lp.height = height;
            mHeaderContainer.setLayoutParams(lp);
        }
    }

    private void springBack() {
        // Animates over 200 ms from the current height back to the resting height captured during
        // the pull.
        ValueAnimator animator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
