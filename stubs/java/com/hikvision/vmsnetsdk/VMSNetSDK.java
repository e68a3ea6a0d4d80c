// Stand-in for the Hikvision VMS SDK (com.hikvision.vmsnetsdk.VMSNetSDK): no VMS server is
// contacted. login accepts any non-empty user name at a non-empty server address and builds an
// in-memory VMS for that address (host = the address without scheme, port and path), which the
// list calls then read (ids: control unit 1, regions 11 and 12, camera ids "cam-<region>-<n>"):
//   control unit 1 "<host>" (top level, parent 0)
//     camera "Camera 0-1"              (directly under the unit)
//     region 11 "Region 1": cameras "Camera 11-1", "Camera 11-2"
//     region 12 "Region 2": cameras "Camera 12-1", "Camera 12-2"
// Live streams: rtsp://<host>:554/<camera id> (main) and .../<camera id>/sub.
// Calls other than login need the address and session of the last login (else ERR_SESSION).
// List calls page with numPerOnce (<= 0: all) and curPage (from 1) and append to the given list.
// The model holds no camera positions, GPS tracks or alarms: those lists come back empty.
package com.hikvision.vmsnetsdk;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public class VMSNetSDK {
    public static final int NO_ERROR = 0;
    public static final int ERR_PARAMETER = 1;
    public static final int ERR_SESSION = 2;
    public static final int ERR_NOT_FOUND = 3;
    public static final int CAPABILITY_PREVIEW = 1;

    private static final VMSNetSDK INSTANCE = new VMSNetSDK();

    private String mHost;
    private String mSessionID;
    private int mLastError = NO_ERROR;
    private final List<ControlUnitInfo> mUnits = new ArrayList<>();
    private final List<RegionInfo> mRegions = new ArrayList<>();
    private final List<CameraInfo> mCameras = new ArrayList<>();
    private final List<CameraInfo> mCollected = new ArrayList<>();

    public static VMSNetSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The password, lineID and macAddr arguments are never read here, so any password works,
     * whereas the real SDK sends the credentials to the VMS platform for checking. Each successful
     * login rebuilds the in-memory model and so empties the collected-camera list. It also appends
     * to the caller's servInfo lists rather than replacing them, so passing the same ServInfo
     * twice leaves duplicate entries.
     */
    public synchronized boolean login(String servAddr, String userName, String password, int lineID,
                                      String macAddr, ServInfo servInfo) {
        String host = host(servAddr);
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(userName) || servInfo == null) {
            mLastError = ERR_PARAMETER;
            return false;
        }
        buildModel(host);
        mHost = host;
        mSessionID = UUID.randomUUID().toString();
        servInfo.sessionID = mSessionID;
        servInfo.userID = userName;
        servInfo.magInfo = host;
        servInfo.picServerInfo = host;
        servInfo.ptzProxyInfo = host;
        servInfo.vtduInfo = host;
        servInfo.userCapability.add(CAPABILITY_PREVIEW);
        servInfo.vmsList.add(host);
        servInfo.webAppList.add(host);
        mLastError = NO_ERROR;
        return true;
    }

    public synchronized boolean logout(String servAddr, String sessionID, String macAddr) {
        if (!checkSession(servAddr, sessionID)) {
            return false;
        }
        mSessionID = null;
        return true;
    }

    public synchronized boolean getControlUnitList(String servAddr, String sessionID, int controlUnitID,
                                                   int numPerOnce, int curPage, List<? super ControlUnitInfo> out) {
        return page(servAddr, sessionID, filter(mUnits, unit -> unit.parentID == controlUnitID),
                numPerOnce, curPage, out);
    }

    public synchronized boolean getRegionListFromCtrlUnit(String servAddr, String sessionID, int controlUnitID,
                                                          int numPerOnce, int curPage, List<? super RegionInfo> out) {
        return page(servAddr, sessionID,
                filter(mRegions, region -> region.controlUnitID == controlUnitID && region.parentID == 0),
                numPerOnce, curPage, out);
    }

    public synchronized boolean getRegionListFromRegion(String servAddr, String sessionID, int regionID,
                                                        int numPerOnce, int curPage, List<? super RegionInfo> out) {
        return page(servAddr, sessionID, filter(mRegions, region -> region.parentID == regionID),
                numPerOnce, curPage, out);
    }

    public synchronized boolean getCameraListFromCtrlUnit(String servAddr, String sessionID, int controlUnitID,
                                                          int numPerOnce, int curPage, List<? super CameraInfo> out) {
        return page(servAddr, sessionID,
                filter(mCameras, camera -> camera.controlUnitID == controlUnitID && camera.regionID == 0),
                numPerOnce, curPage, out);
    }

    public synchronized boolean getCameraListFromRegion(String servAddr, String sessionID, int regionID,
                                                        int numPerOnce, int curPage, List<? super CameraInfo> out) {
        return page(servAddr, sessionID, filter(mCameras, camera -> regionID != 0 && camera.regionID == regionID),
                numPerOnce, curPage, out);
    }

    /** Copies the camera's fields into cameraInfo. */
    public synchronized boolean getCameraInfo(String servAddr, String sessionID, String cameraID, CameraInfo cameraInfo) {
        CameraInfo camera = findCamera(servAddr, sessionID, cameraID);
        if (camera == null || cameraInfo == null) {
            return false;
        }
        cameraInfo.cameraID = camera.cameraID;
        cameraInfo.name = camera.name;
        cameraInfo.controlUnitID = camera.controlUnitID;
        cameraInfo.regionID = camera.regionID;
        return true;
    }

    public synchronized boolean getRealPlayURL(String servAddr, String sessionID, String cameraID, RealPlayURL url) {
        CameraInfo camera = findCamera(servAddr, sessionID, cameraID);
        if (camera == null || url == null) {
            return false;
        }
        url.url1 = "rtsp://" + mHost + ":554/" + camera.cameraID;
        url.url2 = url.url1 + "/sub";
        return true;
    }

    public synchronized boolean collectCamera(String servAddr, String sessionID, String cameraID) {
        CameraInfo camera = findCamera(servAddr, sessionID, cameraID);
        if (camera != null && !mCollected.contains(camera)) {
            mCollected.add(camera);
        }
        return camera != null;
    }

    public synchronized boolean discollectCamera(String servAddr, String sessionID, String cameraID) {
        CameraInfo camera = findCamera(servAddr, sessionID, cameraID);
        return camera != null && mCollected.remove(camera);
    }

    public synchronized boolean getCollectedCameraList(String servAddr, String sessionID, List<? super CameraInfo> out) {
        return page(servAddr, sessionID, mCollected, 0, 1, out);
    }

    public synchronized boolean getGISCameraList(String servAddr, String sessionID, List<? super CameraInfo> out) {
        return page(servAddr, sessionID, new ArrayList<CameraInfo>(), 0, 1, out);
    }

    public synchronized boolean getGISCameraListByName(String servAddr, String sessionID, String name,
                                                       List<? super CameraInfo> out) {
        return page(servAddr, sessionID, new ArrayList<CameraInfo>(), 0, 1, out);
    }

    public synchronized boolean getGISCameraListByPosition(String servAddr, String sessionID, double latitude,
                                                           double longitude, int radius, List<? super CameraInfo> out) {
        return page(servAddr, sessionID, new ArrayList<CameraInfo>(), 0, 1, out);
    }

    public synchronized boolean getDeviceGPSTrackInfoByName(String servAddr, String sessionID, String name,
                                                            long startTime, long endTime, List<Object> out) {
        return page(servAddr, sessionID, new ArrayList<Object>(), 0, 1, out);
    }

    public synchronized boolean getAlarmList(String servAddr, String sessionID, int numPerOnce, int curPage,
                                             List<Object> out) {
        return page(servAddr, sessionID, new ArrayList<Object>(), numPerOnce, curPage, out);
    }

    public synchronized int getLastErrorCode() {
        return mLastError;
    }

    public synchronized String getLastErrorDesc() {
        switch (mLastError) {
            case NO_ERROR:
                return "no error";
            case ERR_PARAMETER:
                return "bad server address, user name or output object";
            case ERR_SESSION:
                return "not logged in to this server";
            default:
                return "no such resource";
        }
    }

    private CameraInfo findCamera(String servAddr, String sessionID, String cameraID) {
        if (!checkSession(servAddr, sessionID)) {
            return null;
        }
        for (CameraInfo camera : mCameras) {
            if (camera.cameraID.equals(cameraID)) {
                return camera;
            }
        }
        mLastError = ERR_NOT_FOUND;
        return null;
    }

    private static <T> List<T> filter(List<T> all, Predicate<? super T> keep) {
        List<T> found = new ArrayList<>();
        for (T item : all) {
            if (keep.test(item)) {
                found.add(item);
            }
        }
        return found;
    }

    private <T> boolean page(String servAddr, String sessionID, List<T> found, int numPerOnce, int curPage,
                             List<? super T> out) {
        if (!checkSession(servAddr, sessionID)) {
            return false;
        }
        if (out == null) {
            mLastError = ERR_PARAMETER;
            return false;
        }
        int from = numPerOnce <= 0 ? 0 : Math.max(0, curPage - 1) * numPerOnce;
        int to = numPerOnce <= 0 ? found.size() : Math.min(found.size(), from + numPerOnce);
        for (int i = from; i < to; i++) {
            out.add(found.get(i));
        }
        return true;
    }

    private boolean checkSession(String servAddr, String sessionID) {
        boolean ok = mSessionID != null && mSessionID.equals(sessionID) && host(servAddr).equals(mHost);
        mLastError = ok ? NO_ERROR : ERR_SESSION;
        return ok;
    }

    private static String host(String servAddr) {
        if (TextUtils.isEmpty(servAddr)) {
            return "";
        }
        String host = Uri.parse(servAddr.contains("://") ? servAddr : "http://" + servAddr).getHost();
        return host == null ? "" : host;
    }

    private void buildModel(String host) {
        mCollected.clear();
        mUnits.clear();
        mRegions.clear();
        mCameras.clear();
        ControlUnitInfo unit = new ControlUnitInfo();
        unit.controlUnitID = 1;
        unit.name = host;
        mUnits.add(unit);
        addCamera(unit.controlUnitID, 0, 1);
        for (int r = 1; r <= 2; r++) {
            RegionInfo region = new RegionInfo();
            region.regionID = 10 + r;
            region.controlUnitID = unit.controlUnitID;
            region.name = "Region " + r;
            mRegions.add(region);
            addCamera(unit.controlUnitID, region.regionID, 1);
            addCamera(unit.controlUnitID, region.regionID, 2);
        }
    }

    private void addCamera(int controlUnitID, int regionID, int n) {
        CameraInfo camera = new CameraInfo();
        camera.cameraID = "cam-" + regionID + "-" + n;
        camera.name = "Camera " + regionID + "-" + n;
        camera.controlUnitID = controlUnitID;
        camera.regionID = regionID;
        mCameras.add(camera);
    }
}
