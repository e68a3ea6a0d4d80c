package com.valvivio.video.utils;

public class Constants {

    /**
     * The chat service's app key, "organisation#app".
     */
    public static final String HX_CHAT_APPKEY = "miteto#roadmonitor";
}
