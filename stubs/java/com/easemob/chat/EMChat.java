// Stand-in for the easemob chat SDK (com.easemob.chat.EMChat): holds the application context and
// the current IM user name; the app key, debug mode and password need no keeping. There is no chat
// server behind it.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    private Context mAppContext;
    private String mUserName;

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
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setPassword(String password) {
    }
}
