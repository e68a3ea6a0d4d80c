package com.valvivio.video.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new text replaces the toast still on screen.
 */
public class SingleToast {

    private static Toast mToast;

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    private static void show(Context context, String text, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context.getApplicationContext(), text, duration);
        mToast.show();
    }
}
