package com.valvivio.video.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps what the push service gave at bind (app id, user id used as push id, channel id), whether
 * the device is bound, and the receiver's log text.
 */
public class BaiduPushHelper {

    private static final String PREF_NAME = "baidu_push";
    private static final String KEY_BIND = "bind";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_LOG_TEXT = "log_text";

    private static BaiduPushHelper mInstance;

    private final SharedPreferences mPrefs;

    private BaiduPushHelper(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized BaiduPushHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BaiduPushHelper(context);
        }
        return mInstance;
    }

    public void setBind(boolean bind) {
        mPrefs.edit().putBoolean(KEY_BIND, bind).apply();
    }

    public void savePushInfo(String appId, String userId, String channelId) {
        mPrefs.edit()
                .putString(KEY_APP_ID, appId)
                .putString(KEY_PUSH_ID, userId)
                .putString(KEY_CHANNEL_ID, channelId)
                .apply();
    }

    public String getAppID() {
        return mPrefs.getString(KEY_APP_ID, "");
    }

    public String getPushID() {
        return mPrefs.getString(KEY_PUSH_ID, "");
    }

    public String getChannelID() {
        return mPrefs.getString(KEY_CHANNEL_ID, "");
    }

    public String getLogText() {
        return mPrefs.getString(KEY_LOG_TEXT, "");
    }

    public void setLogText(String text) {
        mPrefs.edit().putString(KEY_LOG_TEXT, text).apply();
    }
}
