package com.valvivio.video.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * A themed Dialog whose layout is set at once, so its views can be looked up before show().
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int layoutRes, int themeRes) {
        super(context, themeRes);
        setContentView(layoutRes);
    }

    /**
     * Stretches a dialog to the activity's screen width.
     */
    public static void setDialogWidthFillParent(Activity activity, Dialog dialog) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = metrics.widthPixels;
        dialog.getWindow().setAttributes(lp);
    }
}
