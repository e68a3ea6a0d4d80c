/*
 * Fetches the video-device account from the app's API, logs in to the VMS server with the
 * VMSNetSDK on a worker thread, then asks a ResourceControl for resource lists and shows them in
 * an expandable list. Background results come back through onMsg, which posts them to MsgHandler
 * so each UI step runs on that handler's thread. Message 11 starts a resource request after a good
 * login, 12 reports a failed login, 0 feeds refreshResList and 5 feeds requestData. The first pass
 * requests type 3 with parent 0; refreshResList then takes the last returned entry as a control
 * unit, switches to type 1 with its id and repeats the fetch and the login.
 */
package com.valvivio.video.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.miteto.roadmonitor.R;
import com.hikvision.vmsnetsdk.ControlUnitInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.valvivio.video.base.BaseFragment;
import com.valvivio.video.bean.HkDeviceEntityArray;
import com.valvivio.video.carlive.callbacks.MsgCallback;
import com.valvivio.video.carlive.consts.Constants;
import com.valvivio.video.carlive.data.Config;
import com.valvivio.video.carlive.data.TempData;
import com.valvivio.video.carlive.resource.MyExpandListViewAdapter;
import com.valvivio.video.carlive.resource.ResourceControl;
import com.valvivio.video.carlive.util.UIUtil;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;

import java.util.ArrayList;
import java.util.List;

public class ResourceListFragment extends BaseFragment implements MsgCallback{

	private View view;
	private ExpandableListView expandlistview;
	private MyExpandListViewAdapter adapter;
	/**
	 * Resource type passed to reqResList: 3 for the first request, 1 once a control unit is
	 * chosen, and then pCtrlUnitId becomes the parent id.
	 */
	private int pResType = 3;
	private int pCtrlUnitId;
	private int pRegionId;
	private ServInfo servInfo;
	private ResourceControl rc;
	/**
	 * Created with the fragment, so this Handler binds to the Looper of the thread that constructs
	 * it; worker threads and onMsg post here to reach the UI.
	 */
	private MsgHandler handler = new MsgHandler();
	
	/**
	 * Group rows for the adapter: the list from the latest message 0, later paired with the
	 * message 5 list as its single child group.
	 */
	List<Object> data1;
	ControlUnitInfo info;
	
	/**
	 * Static, so the last device account fetched is shared by every instance and is read by the
	 * login thread when that thread runs.
	 */
	private static HkDeviceEntityArray hkDeviceList = new HkDeviceEntityArray();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and loading is started only once; a later onCreateView returns the
		// cached view without reloading.
		if (view == null) {
			view = inflater.inflate(R.layout.carlive_ctrl_unit_list_1, container,
					false);
			expandlistview = (ExpandableListView) view
					.findViewById(R.id.expandlistview);
			expandlistview.setGroupIndicator(null);
			adapter = new MyExpandListViewAdapter(getActivity());
			initData();
		}
		return view;
	}

	private void initData() {
		pResType = 3;
		ApiHelper.getInstance(getActivity()).getHkDevicesList(new MyRequestCallBack<HkDeviceEntityArray>() {

			@Override
			public void onSuccess(HkDeviceEntityArray result) {
				if(result != null){
					// The shared account is replaced only on a non-null result, and a device count
					// of 0 stops here with no login and no message.
					hkDeviceList = result;
					if(hkDeviceList.getDevcount() > 0){
						loginHKDevice();
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				if (getActivity() != null) {
					UIUtil.showToast(getActivity(), msg);
				}
			}
		});
	}
	
	private void initSecondData(List<Object> datas) {
		int count = datas.size();
		Object o = null;
		// keeps the last entry of the list
		for(int i=0;i<count;i++){
			o = datas.get(i);
			 
		}
		
		// If the last entry is not a ControlUnitInfo, info keeps any unit set by an earlier call,
		// and only a null info ends with the no-data toast.
		if(o != null && o instanceof ControlUnitInfo){
			info = (ControlUnitInfo) o;
		}		
		
		if (info == null) {
			UIUtil.showToast(getActivity(), R.string.carlive_no_data_tip);
			return;
		}
		// Switching to type 1 before logging in again makes the next reqResList ask under this
		// unit; for example, controlUnitID 7 leads to reqResList(1, 7).
		pResType = 1;
		pCtrlUnitId = info.controlUnitID;
		ApiHelper.getInstance(getActivity()).getHkDevicesList(new MyRequestCallBack<HkDeviceEntityArray>() {

			@Override
			public void onSuccess(HkDeviceEntityArray result) {
				if(result != null){
					hkDeviceList = result;
					if(hkDeviceList.getDevcount() > 0){
						loginHKDevice();
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				if (getActivity() != null) {
					UIUtil.showToast(getActivity(), msg);
				}
			}
		});
	}
	
	protected void loginHKDevice() {
		// A device list that arrives after the fragment left its activity starts no login.
		if (getActivity() == null) {
			return;
		}
		servInfo = new ServInfo();
		// Read on the main thread before the worker starts, while getActivity is known to be
		// non-null.
		final String macAddress = getMac();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking SDK login that fills servInfo; on success the ServInfo goes to TempData
				// and the hostname is kept as the server address in Config.
				boolean ret = VMSNetSDK.getInstance().login(hkDeviceList.getHostname(),hkDeviceList.getUsername(), hkDeviceList.getPassword(),
						1, macAddress, servInfo);
				if (servInfo != null) {
					Log.i(Constants.LOG_TAG, "login ret : " + ret);
					Log.i(Constants.LOG_TAG, "login response info[userID:"
							+ servInfo.userID + ",magInfo:"
							+ servInfo.magInfo + ",picServerInfo:"
							+ servInfo.picServerInfo + ",ptzProxyInfo:"
							+ servInfo.ptzProxyInfo + ",userCapability:"
							+ servInfo.userCapability + ",vmsList:"
							+ servInfo.vmsList + ",vtduInfo:"
							+ servInfo.vtduInfo + ",webAppList:"
							+ servInfo.webAppList + "]");
				} else {
					Log.i(Constants.LOG_TAG, "login failure : " + ret);
				}				
				if (ret) {
					TempData.getIns().setLoginData(servInfo);
					Config.getIns().setServerAddr(hkDeviceList.getHostname());
					handler.sendEmptyMessage(11);
				} else {
					handler.sendEmptyMessage(12);
				}
			}
		}).start();
	}
	
	protected String getMac() {
		WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		String mac = wm.getConnectionInfo().getMacAddress();
		if (mac == null) {
			mac = "";
		}
		return mac;
	}

	private void reqResList() {
		// A new ResourceControl is made for each request with this fragment as its callback, so
		// its results arrive through onMsg.
		rc = new ResourceControl();
		rc.setCallback(this);
			new Thread(new Runnable() {
			@Override
			public void run() {
				
				// pResType is read when the worker runs, so type 3 sends parent 0 and type 1 sends
				// the chosen unit id.
				int pId = 0;
				if (1 == pResType) {
					pId = pCtrlUnitId;
				}
				
				rc.reqResList(pResType, pId);
			}
		}).start();

	}
	
	public void onLoginFailed() {
		UIUtil.showToast(getActivity(), getString(R.string.carlive_login_failed,UIUtil.getErrorDesc()));
	}

	
	private void refreshResList(List<Object> data) {
		if (data == null || data.isEmpty()) {
			UIUtil.showToast(getActivity(), R.string.carlive_no_data_tip);
		} else {
			data1 = data;
			initSecondData(data);
		}
	}
	
	private void requestData(List<Object> data) {
		if (data == null || data.isEmpty()) { 
			  UIUtil.showToast(getActivity(), R.string.carlive_no_data_tip); }
		else {
			// Wraps the list as one child group under the groups from data1, and sets the adapter
			// again on each call.
			List<List<Object>> list = new ArrayList<List<Object>>();
			list.add(data);
			adapter.setData(data1);
			adapter.setChildData(list);
			expandlistview.setAdapter(adapter);
		}
	}
	

	@Override
	public void onMsg(int msgId, Object data) {
		// Repackages the id and data from ResourceControl's callback so that handleMessage
		// processes them on the handler's thread.
		Message msg = new Message();
		msg.what = msgId;
		msg.obj = data;
		handler.sendMessage(msg);
	}
	
	@SuppressLint("HandlerLeak")
	private final class MsgHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 11: {
				reqResList();
			}
				break;
				
			case 12: {
				onLoginFailed();
			}
				break;
			case 0:
				refreshResList((List<Object>) msg.obj);
				break;

			case 5:
				requestData((List<Object>) msg.obj);
				break;
			default:
				break;
			}
		}
	}
}
