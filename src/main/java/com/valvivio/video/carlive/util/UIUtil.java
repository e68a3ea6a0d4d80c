/*
 * Shows short Toasts from text or a string resource, and formats the SDK's last error as
 * "errorDesc:…,errorCode:…".
 */
package com.valvivio.video.carlive.util;

import android.content.Context;
import android.widget.Toast;

import com.hikvision.vmsnetsdk.VMSNetSDK;

/**
 * Toasts and the description of the last VMS SDK error.
 */
public final class UIUtil {

    /**
     * Private so the class is used only through its static methods.
     */
    private UIUtil() {
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads whatever the SDK recorded last, so it is only meaningful straight after the failed SDK
     * call.
     */
    public static String getErrorDesc() {
        VMSNetSDK sdk = VMSNetSDK.getInstance();
        return "errorDesc:" + sdk.getLastErrorDesc() + ",errorCode:" + sdk.getLastErrorCode();
    }
}
