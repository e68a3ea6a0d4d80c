/*
 * Shows the resource tree of a video platform after logging in to it. On create, initData picks a
 * query mode: 1 for a control unit taken from the static info1 when fromChild is set, 2 for a
 * region taken from the region_id extra, and 3 for the top level otherwise. It then fetches the
 * platform server list through ApiHelper and, if the list has devices, logs in on a worker thread.
 * Login and ResourceControl results arrive as numbered messages on MsgHandler, which requests the
 * list after login and then fills the expandable list or shows an error toast.
 */
package com.valvivio.video.carlive.resource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ExpandableListView;

import com.miteto.roadmonitor.R;
import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.RegionInfo;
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

public class ResourceListActivity extends BaseActivity implements MsgCallback
{
    /**
     * Read as the parent unit when fromChild is true, so it must be set before the screen starts
     * in that mode.
     */
    public static ControlUnitInfo info1;
    private static ResourceListActivity mainActivity;
    /**
     * Static, so the server list from the last successful fetch is shared by all instances and
     * read by the login thread.
     */
    private static HkDeviceEntityArray hkDeviceList = new HkDeviceEntityArray();
    /**
     * Static mode flag; onDestroy resets it to false.
     */
    public static boolean fromChild = false;
    private List<Object> dataList = new ArrayList<Object>();
    private int pCtrlUnitId;
    private int pRegionId;
    /**
     * Query mode passed to ResourceControl: 1 for a control unit, 2 for a region, 3 for the top
     * level with id 0.
     */
    private int pResType = 3;
    /**
     * Created together with the activity, so it handles messages on the main thread; worker
     * threads post here instead of touching views.
     */
    private MsgHandler handler = new MsgHandler();
    private ExpandableListView expandlistview;
    private MyExpandListViewAdapter adapter;
    private ResourceControl rc;
    private ServInfo servInfo = null;
    public static RegionInfo regionInfo;
    private boolean isFirstResume = true;

    RegionInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.carlive_ctrl_unit_list);
        mainActivity = this;

        // initUI must run first, because the callbacks started by initData use adapter and
        // expandlistview.
        initUI();
        initData();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    private void initData()
    {
        Intent it = this.getIntent();
        // fromChild takes priority over a region_id extra, and info1 must be non-null here or
        // reading its id fails.
        if (fromChild)
        {
            pResType = 1;
            pCtrlUnitId = info1.controlUnitID;
        }
        else if (it.hasExtra("region_id"))
        {
            pResType = 2;
            pRegionId = it.getIntExtra("region_id", 0);
        }
        else
        {
            pResType = 3;
            Log.i(Constants.LOG_TAG, "Getting resource for the first time.");
        }
        // 获取海康平台服务器列表
        ApiHelper.getInstance(this).getHkDevicesList(new MyRequestCallBack<HkDeviceEntityArray>()
        {
            @Override
            public void onSuccess(final HkDeviceEntityArray result)
            {
                // A null result ends the flow silently: no login, no list and no toast.
                if (result == null)
                {
                    return;
                }

                hkDeviceList = result;
                // Login starts only when the server list reports at least one device. Otherwise
                // nothing further happens; on failure an error message is shown.
                if (hkDeviceList.getDevcount() > 0)
                {
                    loginHKDevice();
                }
            }

            @Override
            public void onFailure(final String msg)
            {
                // MsgHandler routes message 10 to the fetch-failed toast.
                handler.sendEmptyMessage(10);
            }
        });
    }

    private void onGetResListFailed()
    {
        UIUtil.showToast(this, getString(R.string.carlive_fetch_reslist_failed, UIUtil.getErrorDesc()));
    }

    private void refreshResList(final List<Object> data)
    {
        // Both a null and an empty result show the no-data tip and leave the current list as it
        // was.
        if (data == null || data.isEmpty())
        {
            UIUtil.showToast(this, R.string.carlive_no_data_tip);
            return;
        }
        // In child mode the whole result is wrapped as the single child list of group 0, the unit
        // info1.
        if (fromChild)
        {
            List<Object> group = new ArrayList<Object>();
            group.add(info1);
            adapter.setData(group);
            List<List<Object>> data1 = new ArrayList<List<Object>>();
            data1.add(data);
            adapter.setChildData(data1);
            expandlistview.setAdapter(adapter);

        }
        else
        {
            // In top-level mode childList is never set, so getChildrenCount returns 0 and the
            // items appear as groups with no children.
            adapter.setData(data);
            expandlistview.setAdapter(adapter);
        }
    }

    private void reqResList()
    {
        // A new ResourceControl is made for each request, with this activity as its callback so
        // that results return through onMsg.
        rc = new ResourceControl();
        rc.setCallback(this);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Mode 3 keeps id 0; for example, mode 2 with region_id 7 calls reqResList(2, 7).
                int pId = 0;
                if (1 == pResType)
                {
                    pId = pCtrlUnitId;
                }
                else if (2 == pResType)
                {
                    pId = pRegionId;
                }

                // Runs on its own thread, so any result reaches the UI only through onMsg and the
                // handler.
                rc.reqResList(pResType, pId);
            }
        }).start();
    }

    private void initUI()
    {
        expandlistview = (ExpandableListView) findViewById(R.id.expandlistview);
        adapter = new MyExpandListViewAdapter(this);
    }

    @Override
    public void onMsg(final int msgId, final Object data)
    {
        // Called from ResourceControl, possibly off the main thread; wrapping the id and payload
        // in a Message moves the handling onto MsgHandler.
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

            // Ids 0, 5 and 9 carry a result list; 1 to 4, 6 to 8 and 10 lead to the failure toast;
            // 11 and 12 are the login outcomes posted by loginHKDevice.
            switch (msg.what)
            {
                case 0:
                case 5:
                case 9:
                {
                    // For these ids msg.obj must be a List, because the cast here is unchecked.
                    refreshResList((List<Object>) (msg.obj));
                }
                break;

                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 10:
                {
                    onGetResListFailed();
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

                default:
                break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, not only the first, so returning to this screen initialises the
        // SDK again.
        initHkSDK();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Resetting the static flag means a later instance starts outside child mode in initData
        // unless the flag is set again.
        fromChild = false;
    }

    /**
     * 初始化海康sdk
     */
    public void initHkSDK()
    {
        MCRSDK.init();
        RtspClient.initLib();
        MCRSDK.setPrint(1, null);
    }

    /**
     * 登录
     */
    protected void loginHKDevice()
    {
        // A fresh ServInfo that login fills with the session details.
        servInfo = new ServInfo();

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The Wi-Fi MAC address, or an empty string, is passed to login.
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

                // On success, the session info and host are stored in the TempData and Config
                // singletons before message 11 is sent, so reqResList runs only after they are in
                // place.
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
        // getMacAddress can return null; it is turned into an empty string so login always
        // receives a non-null value.
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String mac = wm.getConnectionInfo().getMacAddress();
        if (null == mac)
        {
            mac = "";
        }

        return mac;
    }

    /**
     * 登录失败
     */
    public void onLoginFailed()
    {
        UIUtil.showToast(this, getString(R.string.carlive_login_failed, UIUtil.getErrorDesc()));
    }

    /**
     * Returns the instance last set in onCreate; onDestroy does not clear it.
     */
    public static Activity getIns()
    {
        return mainActivity;
    }

    /**
     * Draws the text in bold white on a transparent 256 by 64 bitmap, using 42px text at x 93 on
     * screens taller than 1280 pixels and 25px text at x 101 otherwise.
     */
    private Bitmap createBitmap(String letter)
    {
        int width = 256, height = 64;
        Bitmap imgTemp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imgTemp);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, width, height);
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(imgTemp, src, dst, paint);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | 256 /* DEV_KERN_FLAG */);
        // 文字
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.WHITE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.heightPixels > 1280)
        {
            textPaint.setTextSize(42f);
            canvas.drawText(String.valueOf(letter), 93, -5, textPaint);
        }
        else
        {
            textPaint.setTextSize(25f);
            canvas.drawText(String.valueOf(letter), 101, 1, textPaint);
        }
        canvas.save();
        canvas.restore();
        BitmapDrawable pic = new BitmapDrawable(getResources(), imgTemp);
        return pic.getBitmap();
    }
}
