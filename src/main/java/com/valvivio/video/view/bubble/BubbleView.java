/*
 * Animates hearts as a list of Bubble records that is redrawn each frame. addBubble stamps each
 * heart with a start time, a sway amplitude and a phase. onDraw derives the heart's position, size
 * and fade from the fraction of its 3-second life that has passed. The heart drawables are loaded
 * once from a resource array on first use.
 */
package com.valvivio.video.view.bubble;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miteto.roadmonitor.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Likes shown as hearts floating up from the bottom. A touch while enabled counts one own like;
 * getLikeCount/setLikeCount read and reset the own likes not yet sent. addLikeCount only shows
 * hearts for likes counted elsewhere.
 */
public class BubbleView extends View {

    private static final long DURATION_MS = 3000;
    private static final int MAX_HEARTS_PER_ADD = 20;

    private final List<Bubble> mBubbles = new ArrayList<Bubble>();
    private final Random mRandom = new Random();
    private Drawable[] mShapes;
    private int mShapeIndex;
    private int mLikeCount;

    private static class Bubble {
        Drawable shape;
        long start;
        float sway;
        float phase;
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeIndex(int index) {
        mShapeIndex = index;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int count) {
        mLikeCount = count;
    }

    public void addLikeCount(int count) {
        // Counts above 20 still show 20 hearts, each starting 150 ms after the previous one, so 20
        // hearts begin over 2850 ms. Zero or negative counts add nothing, and mLikeCount is never
        // changed here.
        for (int i = 0; i < Math.min(count, MAX_HEARTS_PER_ADD); i++) {
            addBubble(mRandom.nextInt(getShapes().length), i * 150L);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLikeCount++;
            addBubble(mShapeIndex, 0);
        }
        // Returning true keeps the rest of the gesture coming to this view; only ACTION_DOWN adds
        // a like.
        return true;
    }

    private Drawable[] getShapes() {
        if (mShapes == null) {
            TypedArray a = getResources().obtainTypedArray(R.array.like_heart_drawable);
            mShapes = new Drawable[a.length()];
            for (int i = 0; i < mShapes.length; i++) {
                // mutate gives each loaded drawable its own state, so the per-frame setAlpha does
                // not change other users of the same resource.
                mShapes[i] = a.getDrawable(i).mutate();
            }
            a.recycle();
        }
        return mShapes;
    }

    private void addBubble(int shapeIndex, long delayMs) {
        Drawable[] shapes = getShapes();
        if (shapes.length == 0) {
            return;
        }
        Bubble b = new Bubble();
        // Out-of-range indexes are clamped: with 3 shapes, index 7 uses shape 2 and -1 uses shape
        // 0.
        b.shape = shapes[Math.max(0, Math.min(shapeIndex, shapes.length - 1))];
        b.start = SystemClock.uptimeMillis() + delayMs;
        b.sway = (mRandom.nextFloat() - 0.5f) * getWidth() * 0.6f;
        b.phase = mRandom.nextFloat() * (float) Math.PI;
        mBubbles.add(b);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        Iterator<Bubble> it = mBubbles.iterator();
        while (it.hasNext()) {
            Bubble b = it.next();
            // Example: 1500 ms after its start t is 0.5, so the heart is halfway up, at full scale
            // and drawn at alpha 127.
            float t = (now - b.start) / (float) DURATION_MS;
            if (t >= 1f) {
                it.remove();
                continue;
            }
            // Delayed bubbles have a start time in the future; they stay in the list undrawn until
            // that time arrives.
            if (t < 0f) {
                continue;
            }
            int w = b.shape.getIntrinsicWidth();
            int h = b.shape.getIntrinsicHeight();
            float cx = getWidth() / 2f + b.sway * (float) Math.sin(b.phase + t * Math.PI * 2);
            float cy = getHeight() - h / 2f - t * (getHeight() - h);
            // Scale grows from 0.4 to full size by t = 0.15, which is 450 ms in.
            float scale = Math.min(1f, 0.4f + t * 4f);
            canvas.save();
            canvas.translate(cx, cy);
            canvas.scale(scale, scale);
            b.shape.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
            b.shape.setAlpha((int) (255 * (1f - t)));
            b.shape.draw(canvas);
            canvas.restore();
        }
        if (!mBubbles.isEmpty()) {
            // Redraws every frame while any bubble remains, including a delayed one; the redraws
            // stop once the list is empty.
            postInvalidateOnAnimation();
        }
    }
}
