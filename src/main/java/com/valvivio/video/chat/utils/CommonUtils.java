package com.valvivio.video.chat.utils;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Small helpers of the chat and call screens.
 */
public class CommonUtils {

    /**
     * A tap on the view plays a short press animation; the listener acts when it ends.
     */
    public static void setClick(Context context, View view, final Animation.AnimationListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimation press = new ScaleAnimation(1f, 0.85f, 1f, 0.85f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                press.setDuration(150);
                press.setRepeatCount(1);
                press.setRepeatMode(Animation.REVERSE);
                press.setAnimationListener(listener);
                v.startAnimation(press);
            }
        });
    }

    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
