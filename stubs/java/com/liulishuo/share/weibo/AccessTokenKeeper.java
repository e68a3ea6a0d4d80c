// Stand-in for the share/login library's Weibo token store (com.liulishuo.share.weibo.AccessTokenKeeper):
// keeps the token of an app key in the SharedPreferences "com_weibo_sdk_android".
package com.liulishuo.share.weibo;

import android.content.Context;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    /** expiresInMs: remaining lifetime; stored as the absolute expiry time. */
    public static void writeAccessToken(Context context, String appKey, String token, long expiresInMs) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("app_key", appKey)
                .putString("access_token", token)
                .putLong("expires_time", System.currentTimeMillis() + expiresInMs)
                .apply();
    }
}
