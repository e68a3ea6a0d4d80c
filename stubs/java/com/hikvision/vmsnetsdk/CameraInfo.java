// Stand-in for the Hikvision VMS SDK (com.hikvision.vmsnetsdk.CameraInfo): a camera.
package com.hikvision.vmsnetsdk;

public class CameraInfo {
    public String cameraID;
    public String name;
    public int controlUnitID;
    /** 0 for a camera directly under its control unit. */
    public int regionID;
}
