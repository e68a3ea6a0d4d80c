// Stand-in for the Hikvision media client SDK (com.hik.mcrsdk.MCRSDK): there is no native media
// library here, so there is nothing to initialise and no native log to configure.
package com.hik.mcrsdk;

public final class MCRSDK {

    private MCRSDK() {
    }

    public static void init() {
    }

    /** logPath: where the native library would write its log; null for the system log. */
    public static void setPrint(int level, String logPath) {
    }
}
