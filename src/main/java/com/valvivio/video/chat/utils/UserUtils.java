/*
 * Skips the login when the IM username or password is empty, and only logs that. The login is
 * asynchronous: userLogin returns before the result arrives. Only onSuccess stores the account
 * through ChatHXSDKHelper, which is what isLogined reads, so a failed login leaves any stored
 * account unchanged and is only logged.
 */
package com.valvivio.video.chat.utils;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.User;
import com.valvivio.video.chat.ChatHXSDKHelper;
import com.valvivio.video.utils.Logger;

/**
 * Logs in to the chat service with the IM account of the app's user.
 */
public class UserUtils {

    private static final String TAG = UserUtils.class.getSimpleName();

    /**
     * Logs in with the IM account of the current user.
     */
    public static void userLogin() {
        // Expects a current user; a null one would fail on the next line. Empty IM fields are
        // handled by the overload.
        User user = YZBApplication.getUser_2();
        userLogin(user.getImuser(), user.getImpwd());
    }

    public static void userLogin(final String imUser, final String imPwd) {
        if (TextUtils.isEmpty(imUser) || TextUtils.isEmpty(imPwd)) {
            Logger.w(TAG, "no IM account to log in with");
            return;
        }
        EMChatManager.getInstance().login(imUser, imPwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Storing the account only here ties isLogined to a login that actually succeeded.
                ChatHXSDKHelper.getInstance().setHXAccount(imUser, imPwd);
                Logger.d(TAG, "IM login ok: " + imUser);
            }

            @Override
            public void onError(int code, String message) {
                Logger.e(TAG, "IM login failed: " + code + " " + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
