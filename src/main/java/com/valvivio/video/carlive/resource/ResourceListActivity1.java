/*
 * Shows a two-level list of platform resources in two rounds. initData fetches the server list,
 * logs in and requests the top level (mode 3); message 0 then delivers those items to
 * refreshResList, which keeps them in data1 and passes them to initSecondData. That method takes
 * the last item as the parent when it is a control unit, then fetches the server list and logs in
 * again, this time requesting that unit's children (mode 1). Message 5 delivers the children to
 * requestData, which shows data1 as groups with the children under the last group.
 */
package com.valvivio.video.carlive.resource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ExpandableListView;

import com.miteto.roadmonitor.R;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.HkDeviceEntityArray;
import com.valvivio.video.carlive.callbacks.MsgCallback;
import com.valvivio.video.carlive.consts.Constants;
import com.valvivio.video.carlive.data.Config;
import com.valvivio.video.carlive.data.TempData;
import com.valvivio.video.carlive.util.UIUtil;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class ResourceListActivity1 extends BaseActivity implements MsgCallback
{
    /**
     * Static handle for getIns; onDestroy clears it only if it still points to this instance.
     */
    private static ResourceListActivity1 mainActivity;
    private static HkDeviceEntityArray hkDeviceList = new HkDeviceEntityArray();
    /**
     * The parent control unit for the second round, chosen in initSecondData.
     */
    ControlUnitInfo info;
    private int pCtrlUnitId;
    private int pRegionId;
    /**
     * Query mode for ResourceControl: 3 for the top level, 1 for one control unit's children.
     */
    private int pResType = 3;
    private MsgHandler handler = new MsgHandler();
    private MyExpandListViewAdapter adapter;
    private ResourceControl rc;
    private ServInfo servInfo;
    private ExpandableListView expandlistview;
    /**
     * Top-level items from the first round, kept as the groups for requestData.
     */
    List<Object> data1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.carlive_ctrl_unit_list_1);
        expandlistview = (ExpandableListView) findViewById(R.id.expandlistview);
        // Removes the default expand indicator, leaving only the row's own arrow image.
        expandlistview.setGroupIndicator(null);
        adapter = new MyExpandListViewAdapter(this);
        initData();
    }

    @Override
    protected void onDestroy()
    {
        // The check keeps a newer instance's handle in place when an older instance is destroyed
        // after the newer one was created.
        if (mainActivity == this)
        {
            mainActivity = null;
        }
        super.onDestroy();
    }

    private void initData()
    {
        pResType = 3;

        // 获取海康平台服务器列表
        ApiHelper.getInstance(this).getHkDevicesList(new MyRequestCallBack<HkDeviceEntityArray>()
        {
            @Override
            public void onSuccess(final HkDeviceEntityArray result)
            {
                if (result == null)
                {
                    return;
                }

                hkDeviceList = result;
                if (hkDeviceList.getDevcount() > 0)
                {
                    loginHKDevice();
                }
            }

            // A failed server list fetch shows no message here.
            @Override
            public void onFailure(final String msg)
            {
            }
        });
    }

    private void initSecondData(final List<Object> datas)
    {
        // Only the last item is used, because the loop leaves object at datas[count-1]; for
        // example, with [region, region, unit] the unit becomes the parent.
        int count = datas.size();
        Object object = null;
        for (int i = 0; i < count; i++)
        {
            object = datas.get(i);
        }

        // If the last item is not a control unit, info keeps its earlier value, so it is null only
        // when no control unit has been chosen yet.
        if (object != null && object instanceof ControlUnitInfo)
        {
            info = (ControlUnitInfo) object;
        }
        if (info == null)
        {
            UIUtil.showToast(this, R.string.carlive_no_data_tip);
            return;
        }
        // Switching to mode 1 before logging in again makes the next reqResList ask for this
        // unit's children.
        pResType = 1;
        pCtrlUnitId = info.controlUnitID;
        // 获取海康平台服务器列表
        ApiHelper.getInstance(this).getHkDevicesList(new MyRequestCallBack<HkDeviceEntityArray>()
        {
            @Override
            public void onSuccess(final HkDeviceEntityArray result)
            {
                if (result == null)
                {
                    return;
                }

                hkDeviceList = result;
                if (hkDeviceList.getDevcount() > 0)
                {
                    loginHKDevice();
                }
            }

            @Override
            public void onFailure(final String msg)
            {
            }
        });
    }

    /**
     * 登录
     */
    protected void loginHKDevice()
    {
        // Each round logs in anew, with a new ServInfo for the SDK to fill.
        servInfo = new ServInfo();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String macAddress = getMac();
                boolean ret = VMSNetSDK.getInstance().login(hkDeviceList.getHostname(), hkDeviceList.getUsername(), hkDeviceList.getPassword(), 1, macAddress, servInfo);
                if (null != servInfo)
                {

                    Log.i(Constants.LOG_TAG, "login ret : " + ret);
                    Log.i(Constants.LOG_TAG,
                            "login response info[userID:" + servInfo.userID + ",magInfo:" + servInfo.magInfo + ",picServerInfo:"
                                    + servInfo.picServerInfo + ",ptzProxyInfo:" + servInfo.ptzProxyInfo + ",userCapability:" + servInfo.userCapability + ",vmsList:"
                                    + servInfo.vmsList + ",vtduInfo:" + servInfo.vtduInfo + ",webAppList:" + servInfo.webAppList + "]");
                }
                else
                {
                    Log.i(Constants.LOG_TAG, "login failure : " + ret);
                }

                // Message 11 leads to reqResList in whatever mode is current, so this one login
                // path serves both rounds.
                if (ret)
                {
                    TempData.getIns().setLoginData(servInfo);
                    Config.getIns().setServerAddr(hkDeviceList.getHostname());
                    handler.sendEmptyMessage(11);
                }
                else
                {
                    handler.sendEmptyMessage(12);
                }
            }
        }).start();
    }

    protected String getMac()
    {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // A null MAC becomes an empty string before it is passed to login.
        String mac = wm.getConnectionInfo().getMacAddress();
        if (null == mac)
        {
            mac = "";
        }

        return mac;

    }

    private void reqResList()
    {
        rc = new ResourceControl();
        rc.setCallback(this);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Mode 3 sends id 0; mode 1 sends the chosen unit's id.
                int pId = 0;
                if (1 == pResType)
                {
                    pId = pCtrlUnitId;
                }

                rc.reqResList(pResType, pId);
            }
        }).start();
    }

    public void onLoginFailed()
    {
        UIUtil.showToast(this, getString(R.string.carlive_login_failed, UIUtil.getErrorDesc()));
    }

    private void refreshResList(final List<Object> data)
    {
        if (data == null || data.isEmpty())
        {
            UIUtil.showToast(this, R.string.carlive_no_data_tip);
            return;
        }

        // Kept so that requestData can show these items as groups once the children arrive.
        data1 = data;
        initSecondData(data);

    }

    private void requestData(final List<Object> datas)
    {
        if (datas == null || datas.isEmpty())
        {
            UIUtil.showToast(this, R.string.carlive_no_data_tip);
            return;
        }
        // All second-level items go into one child list, the children of the last group, which is
        // the unit they belong to. Other groups get empty child lists.
        List<List<Object>> data2 = new ArrayList<List<Object>>();
        // For example, with 3 groups this adds 2 empty lists, so the children land at index 2,
        // matching the unit that initSecondData took from the last position.
        for (int i = 0; i < data1.size() - 1; i++)
        {
            data2.add(new ArrayList<Object>());
        }
        data2.add(datas);
        adapter.setData(data1);
        adapter.setChildData(data2);
        expandlistview.setAdapter(adapter);
    }

    @Override
    public void onMsg(final int msgId, final Object data)
    {
        // Wraps the id and payload so the handling runs on MsgHandler's thread rather than the
        // caller's.
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private final class MsgHandler extends Handler
    {
        @Override
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);

            // Only ids 0, 5, 11 and 12 are acted on; any other id is ignored.
            switch (msg.what)
            {
                case 0:
                {
                    refreshResList((List<Object>) (msg.obj));
                }
                break;

                // 登录成功
                case 11:
                {
                    reqResList();
                }
                break;

                // 登录失败
                case 12:
                {
                    onLoginFailed();
                }
                break;

                case 5:
                {
                    requestData((List<Object>) (msg.obj));
                }
                break;
                default:
                break;
            }
        }
    }

    /**
     * Returns the most recently created instance, which is cleared when it is destroyed.
     */
    public static Activity getIns()
    {
        return mainActivity;
    }

}
