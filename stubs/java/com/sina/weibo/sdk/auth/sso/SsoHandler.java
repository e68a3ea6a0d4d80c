// Stand-in for the Sina Weibo SDK's single sign-on (com.sina.weibo.sdk.auth.sso.SsoHandler): there
// is no Weibo client or server. authorize answers, on the main thread, as a sign-in the user
// completed: "uid" is a 10-digit number made from the app's package name and the device's
// ANDROID_ID (the same on each sign-in from this app and device), "access_token" and
// "refresh_token" are fresh random values, "expires_in" is 30 days in seconds.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class SsoHandler {
    private static final long EXPIRES_IN_S = 30L * 24 * 3600;

    public interface AuthListener {
        void onComplete(Bundle values);

        void onCancel();
    }

    private final Activity mActivity;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    public void authorize(final AuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", uid());
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(EXPIRES_IN_S));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // no Weibo client answers the stand-in
    }

    private String uid() {
        String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((mActivity.getPackageName() + "/" + androidId).getBytes("UTF-8"));
            return String.valueOf(1000000000L + new BigInteger(1, md5).mod(BigInteger.valueOf(9000000000L)).longValue());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
