/*
 * A lazily created singleton over one private prefs file. It offers plain get and put methods for
 * other classes' keys, such as HXSDKModel's, plus the login session and the server address. Writes
 * use apply, so they reach disk in the background while later reads already see the new value.
 * logout removes only the user, the session and the cached user info; the server and keys stored
 * by others stay.
 */
package com.valvivio.video.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvivio.video.bean.User;
import com.valvivio.video.net.ApiConstant;

/**
 * The app's settings and login state, kept in one SharedPreferences file.
 */
public class Preferences {

    private static final String PREF_NAME = "yzb_preferences";

    private static final String KEY_USER_NUMBER = "user_number";
    private static final String KEY_SESSION_ID = "session_id";
    /**
     * In this class only logout touches this key, by removing it.
     */
    private static final String KEY_CACHE_USER_INFO = "cache_user_info_json";
    private static final String KEY_SERVER_HOSTNAME = "server_hostname";
    private static final String KEY_SERVER_HOSTPORT = "server_hostport";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Preferences mInstance;

    private final SharedPreferences mPrefs;

    private Preferences(Context context) {
        // The application context is used, so holding the singleton does not keep an activity
        // alive.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls cannot build two instances; after the first call the context
     * argument is ignored.
     */
    public static synchronized Preferences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Preferences(context);
        }
        return mInstance;
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * The logged-in user's name (the phone number), "" when logged out.
     */
    public String getUserNumber() {
        return mPrefs.getString(KEY_USER_NUMBER, "");
    }

    /**
     * "" when logged out.
     */
    public String getSessionId() {
        return mPrefs.getString(KEY_SESSION_ID, "");
    }

    /**
     * Keeps the session and the name of a user who has just logged in or registered.
     */
    public void storageUserInfo(User user) {
        // One edit writes both values together, so the name and the session are stored as a pair.
        mPrefs.edit()
                .putString(KEY_USER_NUMBER, user.getName())
                .putString(KEY_SESSION_ID, user.getSessionid())
                .apply();
    }

    public void logout() {
        // HXSDKModel's IM account keys are not removed, so its isLogined can still report true
        // after this logout.
        mPrefs.edit()
                .remove(KEY_USER_NUMBER)
                .remove(KEY_SESSION_ID)
                .remove(KEY_CACHE_USER_INFO)
                .apply();
    }

    /**
     * The hostname is stored as text and the port as an int, each under its own key.
     */
    public void storageServerInfo(String hostname, int hostport) {
        mPrefs.edit()
                .putString(KEY_SERVER_HOSTNAME, hostname)
                .putInt(KEY_SERVER_HOSTPORT, hostport)
                .apply();
    }

    /**
     * null while no server has been set.
     */
    public String getServerHostname() {
        return mPrefs.getString(KEY_SERVER_HOSTNAME, null);
    }

    public int getServerHostport() {
        // Defaults to ApiConstant.SERVER_HOSTPORT while the hostname defaults to null, so a port
        // is returned even when no host has been set.
        return mPrefs.getInt(KEY_SERVER_HOSTPORT, ApiConstant.SERVER_HOSTPORT);
    }
}
