/*
 * Holds push registration data in the app's Preferences through a single shared instance: the bind
 * flag, the app, push and channel ids from binding, and a log text. Each getter reads straight
 * from Preferences and returns "" when nothing was saved.
 */
package com.valvivio.video.push;

import android.content.Context;

import com.valvivio.video.db.Preferences;

/**
 * Keeps what the push service gave at bind (app id, user id used as push id, channel id), whether
 * the device is bound, and the receiver's log text.
 */
public class BaiduPushHelper {

    private static final String KEY_BIND = "bind";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_LOG_TEXT = "log_text";

    private static BaiduPushHelper mInstance;

    private final Preferences mPrefs;

    private BaiduPushHelper(Context context) {
        mPrefs = Preferences.getInstance(context);
    }

    /**
     * Created lazily, once; synchronized so two threads cannot create two instances. Only the
     * first caller's context is used.
     */
    public static synchronized BaiduPushHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BaiduPushHelper(context);
        }
        return mInstance;
    }

    public void setBind(boolean bind) {
        mPrefs.putBoolean(KEY_BIND, bind);
    }

    public void savePushInfo(String appId, String userId, String channelId) {
        mPrefs.putString(KEY_APP_ID, appId);
        // The push service's user id is stored under the push id key and comes back from
        // getPushID.
        mPrefs.putString(KEY_PUSH_ID, userId);
        mPrefs.putString(KEY_CHANNEL_ID, channelId);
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
        // Replaces the stored text rather than appending to it.
        mPrefs.putString(KEY_LOG_TEXT, text);
    }
}
