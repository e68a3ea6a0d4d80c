package com.valvivio.video.chat.view.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Class containing some static utility methods.
 */
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
