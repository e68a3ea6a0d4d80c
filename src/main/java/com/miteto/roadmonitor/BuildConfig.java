package com.miteto.roadmonitor;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.miteto.roadmonitor";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "dev";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "2.0.9";
    public static final boolean LOG_DEBUG = false;
}
