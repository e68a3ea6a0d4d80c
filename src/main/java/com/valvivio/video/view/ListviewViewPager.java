/*
 * ViewPager that decides on each move event whether its parent may intercept the gesture, judged
 * by horizontal distance from the touch-down point. A horizontal drift greater than mOffset, or
 * exactly zero, stops the parent from intercepting. Anything in between lets the parent take the
 * gesture. Lifting or cancelling releases the lock, and every event is still passed to ViewPager.
 */
package com.valvivio.video.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ListviewViewPager extends ViewPager {
    /**
     * Threshold in the pixel units of MotionEvent coordinates.
     */
    private int mOffset = 20;

    public ListviewViewPager(Context context) {
        super(context);
    }

    public ListviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    float x_down = 0;
    float y_down = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                x_down = x;
                y_down = y;
                break;

            case MotionEvent.ACTION_MOVE:

                float x_offset = Math.abs(x - x_down);

                // With the finger down at x=100, a move to x=130 gives 30 > 20 and the pager keeps
                // the gesture, while x=110 gives 10 and lets the parent intercept.
                if (x_offset > mOffset || x_offset == 0) {
                    // 禁止父控件拦截
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // 允许父控件拦截
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 允许父控件拦截
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
