package com.valvivio.video.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The SMS code button: startTime disables it and counts 60 seconds down on its text, then gives
 * the button back with its text from before.
 */
public class TimeButton extends Button {

    private static final int COUNT_SECONDS = 60;

    private final Handler mHandler = new Handler();
    private CharSequence mTextBefore;
    private int mSecondsLeft;
    private boolean mTiming;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSecondsLeft > 0) {
                setText(mSecondsLeft + "秒后重新获取");
                mSecondsLeft--;
                mHandler.postDelayed(this, 1000);
            } else {
                clearTimer();
                setText(mTextBefore);
            }
        }
    };

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTime() {
        mHandler.removeCallbacks(mTick);
        if (!mTiming) {
            mTextBefore = getText();
        }
        mTiming = true;
        mSecondsLeft = COUNT_SECONDS;
        setEnabled(false);
        mTick.run();
    }

    /**
     * Stops the countdown and enables the button; the caller sets the text it wants.
     */
    public void clearTimer() {
        mHandler.removeCallbacks(mTick);
        mTiming = false;
        setEnabled(true);
    }

    public boolean isTiming() {
        return mTiming;
    }
}
