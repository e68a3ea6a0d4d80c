// Stand-in for the share/login library's Weibo sign-in (com.liulishuo.share.weibo.WeiboLoginManager):
// signs in through SsoHandler and hands the result to the listener as the app reads it:
// "unionid" (the Weibo uid), "accesstoken", "refreshtoken", "expiresin" (absolute expiry time in
// seconds, as the callers read it), "authtype" ("sina") and "nickname" ("weibo_" + uid, since
// there is no Weibo profile to read).
package com.liulishuo.share.weibo;

import android.app.Activity;
import android.os.Bundle;

import com.liulishuo.share.model.PlatformActionListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboLoginManager {
    private static SsoHandler sSsoHandler;
    private final Activity mActivity;

    public WeiboLoginManager(Activity activity) {
        mActivity = activity;
    }

    public void login(final PlatformActionListener listener) {
        sSsoHandler = new SsoHandler(mActivity);
        sSsoHandler.authorize(new SsoHandler.AuthListener() {
            @Override
            public void onComplete(Bundle values) {
                String uid = values.getString("uid");
                String token = values.getString("access_token");
                Bundle userInfo = new Bundle();
                userInfo.putString("unionid", uid);
                userInfo.putString("accesstoken", token);
                userInfo.putString("refreshtoken", values.getString("refresh_token"));
                userInfo.putLong("expiresin", System.currentTimeMillis() / 1000
                        + Long.parseLong(values.getString("expires_in", "0")));
                userInfo.putString("authtype", "sina");
                userInfo.putString("nickname", "weibo_" + uid);
                listener.onComplete(userInfo);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    /** The handler of the last login, to forward onActivityResult to; null before any login. */
    public static SsoHandler getSsoHandler() {
        return sSsoHandler;
    }
}
