/*
 * Every reqResList call sends exactly one message to the callback, on the calling thread. It first
 * checks for a login and a server address, then makes one to three SDK list calls chosen by
 * resType. Their results are merged into one list in the order control units, regions, cameras. If
 * any call fails, the request ends with that call's own code and no data, and what earlier calls
 * returned is discarded. mCallback is the only state; if it is unset, results are silently
 * dropped.
 */
package com.valvivio.video.carlive.resource;

import android.util.Log;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.RegionInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.valvivio.video.carlive.callbacks.MsgCallback;
import com.valvivio.video.carlive.consts.Constants;
import com.valvivio.video.carlive.data.Config;
import com.valvivio.video.carlive.data.TempData;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one level of the VMS resource tree through VMSNetSDK, with the login in TempData and
 * the server in Config. Blocking: call it off the main thread. The result reaches the callback
 * as a message code and, on success, a List of ControlUnitInfo / RegionInfo / CameraInfo.
 */
public class ResourceControl {

    /** resType 3: the control units at the top (parent 0). */
    private static final int RES_TYPE_ROOT = 3;
    /** resType 1: sub control units, regions and cameras of control unit parentId. */
    private static final int RES_TYPE_CTRL_UNIT = 1;
    /** resType 2: sub regions and cameras of region parentId. */
    private static final int RES_TYPE_REGION = 2;

    /**
     * Codes 0, 5 and 9 are the success codes and carry the list; every other code carries null.
     */
    private static final int MSG_ROOT_OK = 0;
    private static final int MSG_NO_LOGIN_DATA = 1;
    private static final int MSG_NO_SERVER_ADDR = 2;
    private static final int MSG_ROOT_CTRL_UNIT_FAILED = 3;
    private static final int MSG_UNKNOWN_RES_TYPE = 4;
    private static final int MSG_CTRL_UNIT_OK = 5;
    private static final int MSG_SUB_CTRL_UNIT_FAILED = 6;
    private static final int MSG_CTRL_UNIT_REGION_FAILED = 7;
    private static final int MSG_CTRL_UNIT_CAMERA_FAILED = 8;
    private static final int MSG_REGION_OK = 9;
    private static final int MSG_REGION_FAILED = 10;

    /**
     * Each call asks for up to 1000 items and only page 1 is fetched, so a level with more than
     * 1000 items of one kind yields only the first 1000.
     */
    private static final int NUM_PER_ONCE = 1000;
    private static final int CUR_PAGE = 1;

    private MsgCallback mCallback;

    public void setCallback(MsgCallback callback) {
        mCallback = callback;
    }

    /**
     * resType must be one of the three RES_TYPE constants; for the root type parentId is ignored
     * and 0 is used.
     */
    public void reqResList(int resType, int parentId) {
        ServInfo login = TempData.getIns().getLoginData();
        String servAddr = Config.getIns().getServerAddr();
        // Login is checked before the server, so when both are missing the code is
        // MSG_NO_LOGIN_DATA.
        if (login == null) {
            send(MSG_NO_LOGIN_DATA, null);
            return;
        }
        // Only null is rejected; an empty address is passed on to the SDK.
        if (servAddr == null) {
            send(MSG_NO_SERVER_ADDR, null);
            return;
        }
        String session = login.sessionID;
        VMSNetSDK sdk = VMSNetSDK.getInstance();
        // Holds mixed item types, so the receiver must check each element's class.
        List<Object> result = new ArrayList<Object>();
        List<ControlUnitInfo> units = new ArrayList<ControlUnitInfo>();
        List<RegionInfo> regions = new ArrayList<RegionInfo>();
        List<CameraInfo> cameras = new ArrayList<CameraInfo>();
        Log.i(Constants.LOG_TAG, "reqResList type " + resType + " parent " + parentId);
        switch (resType) {
            case RES_TYPE_ROOT:
                // Parent 0 asks for the control units at the top of the tree.
                if (!sdk.getControlUnitList(servAddr, session, 0, NUM_PER_ONCE, CUR_PAGE, units)) {
                    send(MSG_ROOT_CTRL_UNIT_FAILED, null);
                    return;
                }
                result.addAll(units);
                send(MSG_ROOT_OK, result);
                break;
            case RES_TYPE_CTRL_UNIT:
                // The three calls run in order; if, for example, the region call fails, the units
                // already fetched are dropped and only code 7 is sent.
                if (!sdk.getControlUnitList(servAddr, session, parentId, NUM_PER_ONCE, CUR_PAGE, units)) {
                    send(MSG_SUB_CTRL_UNIT_FAILED, null);
                    return;
                }
                if (!sdk.getRegionListFromCtrlUnit(servAddr, session, parentId, NUM_PER_ONCE, CUR_PAGE, regions)) {
                    send(MSG_CTRL_UNIT_REGION_FAILED, null);
                    return;
                }
                if (!sdk.getCameraListFromCtrlUnit(servAddr, session, parentId, NUM_PER_ONCE, CUR_PAGE, cameras)) {
                    send(MSG_CTRL_UNIT_CAMERA_FAILED, null);
                    return;
                }
                result.addAll(units);
                result.addAll(regions);
                result.addAll(cameras);
                send(MSG_CTRL_UNIT_OK, result);
                break;
            case RES_TYPE_REGION:
                // The || short-circuits, so cameras are not requested when the region call fails;
                // both failures report the same code, 10.
                if (!sdk.getRegionListFromRegion(servAddr, session, parentId, NUM_PER_ONCE, CUR_PAGE, regions)
                        || !sdk.getCameraListFromRegion(servAddr, session, parentId, NUM_PER_ONCE, CUR_PAGE, cameras)) {
                    send(MSG_REGION_FAILED, null);
                    return;
                }
                result.addAll(regions);
                result.addAll(cameras);
                send(MSG_REGION_OK, result);
                break;
            default:
                // An unknown type reaches the callback without any SDK call.
                send(MSG_UNKNOWN_RES_TYPE, null);
                break;
        }
    }

    private void send(int msg, Object data) {
        // With no callback set, the message and its list are dropped.
        if (mCallback != null) {
            mCallback.onMsg(msg, data);
        }
    }
}
