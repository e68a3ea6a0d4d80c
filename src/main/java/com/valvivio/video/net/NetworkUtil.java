/*
 * Static request helpers: url-encoding query parameters, building the User-Agent string, and the
 * shared reaction to a request that could not be made.
 */
package com.valvivio.video.net;

import android.os.Build;

import com.miteto.roadmonitor.BuildConfig;
import com.miteto.roadmonitor.R;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();

    /**
     * The parameters as "k1=v1&k2=v2", UTF-8 url-encoded, to follow a url ending with '?'.
     */
    public static String getParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // No separator goes before the first pair, and an empty map gives "".
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        // A null key or value is written as empty, for example "k=" for a null value.
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as "+", but a real "+" has already become "%2B" here, so
            // only spaces change. Example: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch cannot be reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppUA() {
        // Gives, for example, "YZB/<version name> (Android <release>; <device model>)".
        return "YZB/" + BuildConfig.VERSION_NAME + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * What every screen does when a request could not be made: tells the user the network is bad.
     */
    public static void handleRequestFailed(String msg) {
        Logger.w(TAG, "request failed: " + msg);
        // The toast uses the application object, so it does not depend on the calling screen still
        // being attached.
        SingleToast.show(YZBApplication.getApp(), R.string.msg_network_bad_check_retry);
    }
}
