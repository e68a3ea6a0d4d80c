/*
 * Process-wide holder, created once when the class loads, that keeps a server login result and a
 * selected camera. Callers share them through getIns.
 */
package com.valvivio.video.carlive.data;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ServInfo;

public final class TempData {
    /**
     * Both fields start null, so each getter returns null until its setter has run.
     */
    private static TempData ins = new TempData();

    private ServInfo loginData;

    private CameraInfo cameraInfo;


    public static TempData getIns() {
        return ins;
    }

    public void setLoginData(ServInfo loginData) {
        this.loginData = loginData;
    }

    public ServInfo getLoginData() {
        return loginData;
    }

    public void setCameraInfo(CameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }
}
