/*
 * Tells the single registered listener, on every scroll callback, which child is first among the
 * attached children and what its adapter position is, so a screen can follow the item at the top.
 */
package com.valvivio.video.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that reports its first visible item whenever it scrolls.
 */
public class MyRecyclerView extends RecyclerView {

    public interface OnItemScrollChangeListener {
        void onChange(View view, int position);
    }

    private OnItemScrollChangeListener mItemScrollChangeListener;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
        mItemScrollChangeListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Child 0 is the topmost laid-out child, which may be partly scrolled off; with no
        // children the listener is not called.
        View first = getChildAt(0);
        if (mItemScrollChangeListener != null && first != null) {
            mItemScrollChangeListener.onChange(first, getChildAdapterPosition(first));
        }
    }
}
