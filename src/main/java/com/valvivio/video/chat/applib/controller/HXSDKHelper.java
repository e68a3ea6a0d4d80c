package com.valvivio.video.chat.applib.controller;

import android.content.Context;
import android.text.TextUtils;

import com.valvivio.video.chat.applib.model.HXSDKModel;

/**
 * Base of the app's chat helper: one instance, made when the application class loads and set up
 * by onInit; it keeps the settings model and the logged-in IM account.
 */
public abstract class HXSDKHelper {

    private static HXSDKHelper me;

    protected HXSDKModel hxModel;

    protected HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public void onInit(Context context) {
        hxModel = new HXSDKModel(context.getApplicationContext());
    }

    public HXSDKModel getModel() {
        return hxModel;
    }

    /**
     * True once an IM login has succeeded with the stored account.
     */
    public boolean isLogined() {
        return !TextUtils.isEmpty(hxModel.getHXId()) && !TextUtils.isEmpty(hxModel.getPwd());
    }

    public void setHXAccount(String hxId, String password) {
        hxModel.setHXId(hxId);
        hxModel.setPwd(password);
    }
}
