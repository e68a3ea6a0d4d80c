package com.valvivio.video.carlive.consts;

/**
 * Constants of the road camera screens.
 */
public final class Constants {

    public static final String LOG_TAG = "carlive";

    private Constants() {
    }
}
