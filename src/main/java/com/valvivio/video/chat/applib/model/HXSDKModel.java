package com.valvivio.video.chat.applib.model;

import android.content.Context;

import com.valvivio.video.db.Preferences;

/**
 * Chat settings and the IM account last logged in, kept in the app's preferences.
 */
public class HXSDKModel {

    private static final String KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
    private static final String KEY_HX_ID = "shared_key_hx_id";
    private static final String KEY_HX_PWD = "shared_key_hx_pwd";

    private final Context context;

    public HXSDKModel(Context context) {
        this.context = context;
    }

    /**
     * Whether voice messages play through the loudspeaker (on unless switched off).
     */
    public boolean getSettingMsgSpeaker() {
        return Preferences.getInstance(context).getBoolean(KEY_SETTING_SPEAKER, true);
    }

    public String getHXId() {
        return Preferences.getInstance(context).getString(KEY_HX_ID, "");
    }

    public void setHXId(String hxId) {
        Preferences.getInstance(context).putString(KEY_HX_ID, hxId);
    }

    public String getPwd() {
        return Preferences.getInstance(context).getString(KEY_HX_PWD, "");
    }

    public void setPwd(String pwd) {
        Preferences.getInstance(context).putString(KEY_HX_PWD, pwd);
    }
}
