// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): keeps the application
// context, which BitmapDescriptorFactory.fromResource reads resources from.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The context given to initialize; null before it. */
    public static Context getContext() {
        return sContext;
    }
}
