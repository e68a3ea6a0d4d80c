/*
 * Runs single calls of the VMS SDK and logs each result through result(). All calls share one SDK
 * instance and one ServInfo: login is given the ServInfo, and every later call reads its
 * sessionID, so loginTest has to run before the others. normalTest chains login, a camera list,
 * camera info and logout in that order.
 */
package com.velvimex.demo;

import android.util.Log;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.RealPlayURL;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.valvivio.video.net.ApiConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls the VMS SDK's interfaces one by one against the demo server and logs what each returns.
 * The calls block and run on the caller's thread (the demo screens call them on the UI thread).
 */
public class VMSNetSDKUnitTest {

    private static final String TAG = "VMSNetSDKUnitTest";
    private static final String SERV_ADDR = "http://" + ApiConstant.SERVER_HOSTNAME;
    private static final String USER_NAME = "admin";
    private static final String PASSWORD = "<PASSWORD>";

    private final VMSNetSDK mSdk = VMSNetSDK.getInstance();
    private final ServInfo mServInfo = new ServInfo();

    /**
     * Logs the call name and the success flag, the list size when a list was passed, and the SDK's
     * last error text only on failure, for example "getGISCameraList ret:true, count:3".
     */
    private void result(String name, boolean ret, List<?> list) {
        Log.i(TAG, name + " ret:" + ret + (list == null ? "" : ", count:" + list.size())
                + (ret ? "" : ", " + mSdk.getLastErrorDesc()));
    }

    /** The first camera of the first control unit, or null. */
    private String firstCameraId() {
        List<CameraInfo> cameras = new ArrayList<CameraInfo>();
        mSdk.getCameraListFromCtrlUnit(SERV_ADDR, mServInfo.sessionID, 1, 0, 1, cameras);
        // An empty list gives null, and callers pass that null on as the camera id.
        return cameras.isEmpty() ? null : cameras.get(0).cameraID;
    }

    public void normalTest() {
        loginTest();
        List<CameraInfo> cameras = new ArrayList<CameraInfo>();
        result("getCameraListFromCtrlUnit", mSdk.getCameraListFromCtrlUnit(SERV_ADDR, mServInfo.sessionID, 1, 0, 1, cameras), cameras);
        getCameraInfoExTest();
        logoutTest();
    }

    public void loginTest() {
        result("login", mSdk.login(SERV_ADDR, USER_NAME, PASSWORD, 1, "", mServInfo), null);
    }

    public void logoutTest() {
        result("logout", mSdk.logout(SERV_ADDR, mServInfo.sessionID, ""), null);
    }

    public void collectCameraTest() {
        result("collectCamera", mSdk.collectCamera(SERV_ADDR, mServInfo.sessionID, firstCameraId()), null);
    }

    public void disCollectCameraTest() {
        result("discollectCamera", mSdk.discollectCamera(SERV_ADDR, mServInfo.sessionID, firstCameraId()), null);
    }

    public void getCollectedCameraListTest() {
        List<CameraInfo> cameras = new ArrayList<CameraInfo>();
        result("getCollectedCameraList", mSdk.getCollectedCameraList(SERV_ADDR, mServInfo.sessionID, cameras), cameras);
    }

    public void getGISCameraListTest() {
        List<CameraInfo> cameras = new ArrayList<CameraInfo>();
        result("getGISCameraList", mSdk.getGISCameraList(SERV_ADDR, mServInfo.sessionID, cameras), cameras);
    }

    public void getGISCameraListByNameTest() {
        List<CameraInfo> cameras = new ArrayList<CameraInfo>();
        result("getGISCameraListByName", mSdk.getGISCameraListByName(SERV_ADDR, mServInfo.sessionID, "Camera", cameras), cameras);
    }

    public void getGISCameraListByPostionTest() {
        List<CameraInfo> cameras = new ArrayList<CameraInfo>();
        result("getGISCameraListByPosition",
                mSdk.getGISCameraListByPosition(SERV_ADDR, mServInfo.sessionID, 39.9, 116.4, 5000, cameras), cameras);
    }

    public void getDeviceGPSTrackInfoByNameTest() {
        List<Object> track = new ArrayList<Object>();
        // The track window is the hour before now: 3600000 ms back from the current time.
        long now = System.currentTimeMillis();
        result("getDeviceGPSTrackInfoByName",
                mSdk.getDeviceGPSTrackInfoByName(SERV_ADDR, mServInfo.sessionID, "Camera", now - 3600000, now, track), track);
    }

    public void getCameraInfoExTest() {
        String cameraId = firstCameraId();
        CameraInfo info = new CameraInfo();
        // info is given to this call to fill, and info.name is read for the next label only after
        // it returns.
        result("getCameraInfo", mSdk.getCameraInfo(SERV_ADDR, mServInfo.sessionID, cameraId, info), null);
        RealPlayURL url = new RealPlayURL();
        result("getRealPlayURL " + info.name, mSdk.getRealPlayURL(SERV_ADDR, mServInfo.sessionID, cameraId, url), null);
        // url1 and url2 are logged as the main and sub stream addresses whether or not
        // getRealPlayURL succeeded.
        Log.i(TAG, "main stream: " + url.url1 + ", sub stream: " + url.url2);
    }
}
