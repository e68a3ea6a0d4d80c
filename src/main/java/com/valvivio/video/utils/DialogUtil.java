package com.valvivio.video.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * Dialog factories; the callers show the dialogs. The two flags of each are cancelable and
 * canceled-on-touch-outside.
 */
public class DialogUtil {

    /**
     * A message with OK, which runs listener, and Cancel, which closes.
     */
    public static Dialog getButtonsDialog(Activity activity, String msg, boolean cancelable,
                                          boolean touchOutside, DialogInterface.OnClickListener listener) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(touchOutside);
        return dialog;
    }

    public static Dialog getButtonsDialog(Activity activity, String msg, DialogInterface.OnClickListener listener) {
        return getButtonsDialog(activity, msg, true, true, listener);
    }

    public static Dialog getButtonsDialog(Activity activity, int msgRes, DialogInterface.OnClickListener listener) {
        return getButtonsDialog(activity, activity.getString(msgRes), listener);
    }

    public static Dialog getOneButtonDialog(Activity activity, String msg, boolean cancelable,
                                            boolean touchOutside, DialogInterface.OnClickListener listener) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(touchOutside);
        return dialog;
    }

    /**
     * A dialog without title holding the given view.
     */
    public static Dialog getCustomDialog(Activity activity, View content, boolean cancelable, boolean touchOutside) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(touchOutside);
        return dialog;
    }

    public static Dialog getProcessDialog(Activity activity, String msg, boolean cancelable, boolean touchOutside) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(touchOutside);
        return dialog;
    }
}
