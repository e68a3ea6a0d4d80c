package com.miteto.roadmonitor;

public final class Manifest {
    /**
     * Keeps the custom permission name as a constant so code need not repeat the string.
     */
    public static final class permission {
        public static final String roadmonitor="baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.miteto.roadmonitor";
    }
}
