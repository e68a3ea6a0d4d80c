/*
 * Application object that keeps app-wide state in static fields: the current User, a stack of
 * running activities and the heartbeat timer. onCreate applies a stored server address, prepares
 * the cache and logo files, and starts a user info refresh when no user is loaded. It then
 * initialises the chat SDK. setUser stores a fetched user's Weibo token and phone number and
 * caches the user as JSON, which getUser_2 reads back later. Activities push and pop themselves on
 * the stack; the first push starts a two-minute online heartbeat and emptying the stack stops it.
 */
package com.valvivio.video.app;

import android.app.Activity;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.Toast;

import com.miteto.roadmonitor.BuildConfig;
import com.miteto.roadmonitor.R;
import com.easemob.chat.EMChat;
import com.google.gson.Gson;
import com.liulishuo.share.weibo.AccessTokenKeeper;
import com.squareup.leakcanary.RefWatcher;
import com.valvivio.video.activity.LoginMainActivity;
import com.valvivio.video.bean.User;
import com.valvivio.video.chat.ChatHXSDKHelper;
import com.valvivio.video.chat.bean.ChatUser;
import com.valvivio.video.db.Preferences;
import com.valvivio.video.net.ApiConstant;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Constants;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import java.io.File;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class YZBApplication extends MultiDexApplication {

    private static final String TAG = YZBApplication.class.getSimpleName();
    private static YZBApplication app;

    private static User mUser = null;

    private static Stack<Activity> mActivityStack;

    private static Timer mTimer;
    /**
     * 2 * 60 * 1000 ms = 120000 ms, the heartbeat period.
     */
    private static final long USER_HEART_BEAT_DELTA = 2 * 60 * 1000l;

    public static ChatHXSDKHelper mChatSDKHelper = new ChatHXSDKHelper();

    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // The server stored by the settings screens replaces the default one.
        if (Preferences.getInstance(this).getServerHostname() != null)
            ApiConstant.setYLBHost(Preferences.getInstance(this).getServerHostname(), Preferences.getInstance(this).getServerHostport());

        if (BuildConfig.DEBUG) {
        }

        // check if sdcard usable
        Utils.checkCacheDir();

        // copy app icons to files dir
        String logoPath = getFilesDir().getAbsolutePath() + File.separator + "app_logo.png";
        // The logo is copied from assets only once; later launches find the file and skip the
        // copy.
        if (!new File(logoPath).exists())
            Utils.copyAssetsFiles(this, "app_logo.png", logoPath);

        if(mUser == null){
            updateUserInfo();
        }

        // The stack is created here, so pushActivity and popActivity must not run before onCreate.
        mActivityStack = new Stack<Activity>();

        //初始化hx-sdk
        EMChat.getInstance().init(app);
        EMChat.getInstance().setAppkey(Constants.HX_CHAT_APPKEY);
        EMChat.getInstance().setDebugMode(BuildConfig.DEBUG);

        mChatSDKHelper.onInit(app);

    }

    public static YZBApplication getApp() {
        return app;
    }

    public static RefWatcher getRefWatcher() {
        return app.refWatcher;
    }

    public static User getUser_2() {
        // Lazy load: the first call reads the JSON that setUser cached; without it, a bare User
        // carrying only the stored number and session id is built. The result is kept in mUser, so
        // later calls return that same object until setUser replaces it.
        if (mUser == null) {
            Preferences pref = Preferences.getInstance(app);
            String userJson = pref.getString("cache_user_info_json", "");
            if (!TextUtils.isEmpty(userJson))
                mUser = new Gson().fromJson(userJson, User.class);
            else {
                mUser = new User();
                mUser.setName(pref.getUserNumber());
                mUser.setSessionid(pref.getSessionId());
            }
        }
        return mUser;
    }

    public static void setUser(User user) {
        mUser = user;
        // user and its auth list must be non-null; each auth entry is checked by type and entries
        // of other types are ignored.
        int authlength = mUser.getAuth().size();
        for (int i = 0; i < authlength; i++) {
            if ("sina".equals( mUser.getAuth().get(i).getType() )) {
                // The token lifetime passed is the server expiry minus the current time in
                // milliseconds, that is, the time remaining.
                AccessTokenKeeper.writeAccessToken(getApp(), "WEIBO_APP_KEY", mUser.getAuth().get(i).getToken(),
                        Utils.formatServerDate(user.getAuth().get(i).getExpire_time()) - System.currentTimeMillis());
            }
            if ("phone".equals( user.getAuth().get(i).getType() )) {
                String phone = user.getAuth().get(i).getToken().replace("", "");
                Preferences.getInstance(app).putString("login_phone_number", phone);
            }
        }

        String userJson = new Gson().toJson(user);
        // Same key that getUser_2 reads, so the user can be restored after the process restarts.
        Preferences.getInstance(app).putString("cache_user_info_json", userJson);

        //环信注册账号和昵称
        EMChat.getInstance().setUserName(user.getImuser());
        EMChat.getInstance().setPassword(user.getImpwd());
        ChatUser currentUser = new ChatUser();
        currentUser.setAvatar(getUser_2().getLogourl());
        currentUser.setUsername(user.getImuser());
        currentUser.setNick(getUser_2().getNickname());

    }

    public static void updateUserInfo() {
        String strPhoneNumber = Preferences.getInstance(app).getUserNumber();
        String sessionId = Preferences.getInstance(app).getSessionId();
        // Without both a stored number and a session id no request is sent and mUser stays as it
        // was.
        if (TextUtils.isEmpty(strPhoneNumber) || TextUtils.isEmpty(sessionId))
            return;

        ApiHelper.getInstance(app).getUserInfo(strPhoneNumber, new MyRequestCallBack<User>() {
            @Override
            public void onSuccess(User result) {
                setUser(result);
            }

            @Override
            public void onError(String errorInfo) {
                super.onError(errorInfo);
                Logger.e(TAG, "Update user info error, " + errorInfo);
            }

            @Override
            public void onFailure(String msg) {
                NetworkUtil.handleRequestFailed(msg);
            }
        });
    }

    public static void reLogin() {
        SingleToast.show(app, R.string.msg_session_invalid, Toast.LENGTH_LONG);
        Preferences.getInstance(app).logout();

        Intent intent = new Intent(app, LoginMainActivity.class);
        // NEW_TASK is required when starting from the application context, and together with
        // CLEAR_TASK it clears the existing task so the login screen is left alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    public static void pushActivity(Activity activity) {
        mActivityStack.push(activity);

        // Only a push made while no timer exists starts the heartbeat; a running timer is kept.
        if (mTimer == null)
            startUserHeartBeat();
    }

    public static Activity popActivity() {
        // Stack.pop throws EmptyStackException on an empty stack, so each pop must match an
        // earlier push.
        Activity activity = mActivityStack.pop();

        if (mActivityStack.size() == 0)
            stopUserHeartBeat();

        return activity;
    }

    private static void startUserHeartBeat() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mActivityStack.size() != 0) {
                    Logger.w(TAG, "send user online heart beat ...");
                    ApiHelper.getInstance(app).userHeartBeat();
                }
            }
        }, 0, USER_HEART_BEAT_DELTA);
    }

    private static void stopUserHeartBeat() {
        mTimer.cancel();
        mTimer = null;
    }


}
