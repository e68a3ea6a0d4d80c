// Stand-in for the easemob chat SDK (com.easemob.chat.EMChat): holds the application context,
// app key and IM account the app configures. There is no chat server behind it.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    private Context mAppContext;
    private String mAppkey;
    private boolean mDebugMode;
    private String mUserName;
    private String mPassword;

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public void setAppkey(String appkey) {
        mAppkey = appkey;
    }

    public String getAppkey() {
        return mAppkey;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }
}
