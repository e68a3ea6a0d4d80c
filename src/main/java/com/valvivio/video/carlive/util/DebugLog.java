/*
 * Wraps android.util.Log so that all five levels pass through one static switch, which starts on
 * and is changed by setLogOption; while it is off, every call returns without logging.
 */
package com.valvivio.video.carlive.util;

import android.util.Log;

/**
 * Provide debug logger for the debug develop
 */
public class DebugLog {
    /**
     * One flag for the whole process, so turning it off silences every caller at every level at
     * once.
     */
    private static boolean DEBUG = true;

    public static void setLogOption(boolean isPrintLog){
        DEBUG = isPrintLog;
    }

    /**
     * Private so the class is only used through its static methods.
     */
    private DebugLog(){

    }

    public static void debug(String tag, String desc){
        if (DEBUG) {
            Log.d(tag, desc);
        }
    }

    public static void verbose(String tag, String desc){
        if (DEBUG) {
            Log.v(tag, desc);
        }
    }

    public static void warn(String tag, String desc){
        if (DEBUG) {
            Log.w(tag, desc);
        }
    }

    public static void info(String tag, String desc){
        if (DEBUG) {
            Log.i(tag, desc);
        }
    }

    public static void error(String tag, String desc){
        if (DEBUG) {
            Log.e(tag, desc);
        }
    }

}
