package com.velvimex.demo;

import android.util.Log;

import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.valvivio.video.net.ApiConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the alarm bulletins of the demo server through the VMS SDK and logs each alarm. The calls
 * block, so they run off the main thread.
 */
public class VMSBulletinUnitTest {

    private static final String TAG = "VMSBulletinUnitTest";
    private static final String SERV_ADDR = "http://" + ApiConstant.SERVER_HOSTNAME;

    public void getAlarmDetailTest() {
        VMSNetSDK sdk = VMSNetSDK.getInstance();
        ServInfo servInfo = new ServInfo();
        if (!sdk.login(SERV_ADDR, "admin", "<PASSWORD>", 1, "", servInfo)) {
            Log.i(TAG, "login failed, " + sdk.getLastErrorDesc());
            return;
        }
        List<Object> alarms = new ArrayList<Object>();
        boolean ret = sdk.getAlarmList(SERV_ADDR, servInfo.sessionID, 0, 1, alarms);
        Log.i(TAG, "getAlarmList ret:" + ret + ", count:" + alarms.size());
        for (Object alarm : alarms) {
            Log.i(TAG, "alarm: " + alarm);
        }
    }
}
