// Stand-in for the Hikvision media client SDK (com.hik.mcrsdk.rtsp.RtspClient): there is no
// native RTSP library here, so there is nothing to initialise.
package com.hik.mcrsdk.rtsp;

public final class RtspClient {

    private RtspClient() {
    }

    public static void initLib() {
    }
}
