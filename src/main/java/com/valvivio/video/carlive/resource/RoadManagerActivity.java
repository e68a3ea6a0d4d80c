/*
 * Shows cameras from a remote device list both as a list and as markers on a Baidu map. onCreate
 * reads the title and region id from the intent, builds the views and fetches the device list
 * through ApiHelper. On success it centres the map on the list's coordinates and, if the list
 * holds any devices, logs in to the video platform on a worker thread. Login and resource results
 * come back as messages to MsgHandler on the main thread: login success (11) starts reqResList,
 * and list results (0, 5, 9) go to refreshResList. refreshResList fills the adapter and rebuilds
 * the map markers when the list holds a camera.
 */
package com.valvivio.video.carlive.resource;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.miteto.roadmonitor.R;
import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.HkDeviceEntity;
import com.valvivio.video.bean.HkDeviceEntityArray;
import com.valvivio.video.carlive.callbacks.MsgCallback;
import com.valvivio.video.carlive.data.Config;
import com.valvivio.video.carlive.data.TempData;
import com.valvivio.video.carlive.live.LiveActivity;
import com.valvivio.video.carlive.util.UIUtil;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.view.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class RoadManagerActivity extends BaseActivity  implements  MsgCallback{

	private LayoutInflater mInflater;

	/**
	 * initData overwrites this with 2 before reqResList reads it, so the region id is what gets
	 * sent as the parent id.
	 */
	private int pResType = 3;
	private int pCtrlUnitId;
	private int pRegionId;
	private ServInfo servInfo;
	private View txt_lin;
	private View list_mode_rl;
	private View map_mode_rl;
	private View list_indictor;
	private View map_indictor;

	private MapView mapView;
	private BaiduMap baiduMap;
	TextView device_number;

	// for list
	private ListView resourceListView;
	private ResourceListAdapter1 adapter1;
	private ResourceControl rc;
	private MsgHandler handler = new MsgHandler();
	private List<Object> dataList = new ArrayList<>();
	String title;

	private   ArrayList<Marker> mMarkerList;
	/**
	 * Static, so the last fetched list outlives any one instance of this activity. It supplies the
	 * login credentials, the initial map centre and the per-camera coordinates.
	 */
	private static HkDeviceEntityArray hkDeviceList = new HkDeviceEntityArray();


	ToolBar my_toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu map SDK must be initialized before setContentView inflates the layout that
		// contains the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.roadmanager_layout);
		mInflater = LayoutInflater.from(this);
		// Must run before initView, which puts the title read here on the toolbar.
		parseInt();
		initView();
		initData();
	}

	private void parseInt() {
		Intent it = getIntent();
		title = it.getStringExtra("title");
		pRegionId= it.getIntExtra("region_id", 0);
	}

	private void initView() {
		my_toolbar = (ToolBar)findViewById(R.id.my_toolbar);
		my_toolbar.setTitle(title);
		my_toolbar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		list_mode_rl  =findViewById(R.id.list_mode_rl);
		txt_lin  =findViewById(R.id.txt_lin);
		map_mode_rl  =findViewById(R.id.map_mode_rl);
		list_indictor  =findViewById(R.id.list_indictor);
		map_indictor  =findViewById(R.id.map_indictor);
		resourceListView = (ListView) findViewById(R.id.ctrlunit_list);
		mapView = (MapView) findViewById(R.id.live_map_mv);
		device_number = (TextView) findViewById(R.id.device_number);

		baiduMap = mapView.getMap();
		mMarkerList = new ArrayList<Marker>();
		adapter1 = new ResourceListAdapter1(this);

		// The screen starts in list mode. The map tab later makes the map indicator and txt_lin
		// visible.
		map_indictor.setVisibility(View.GONE);
		txt_lin.setVisibility(View.INVISIBLE);

		list_mode_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map view's visibility is the only mode flag, so each tab acts only when the
				// other mode is showing and a repeated tap changes nothing.
				if (mapView.getVisibility() == View.VISIBLE) {
					map_indictor.setVisibility(View.INVISIBLE);
					txt_lin.setVisibility(View.INVISIBLE);
					list_indictor.setVisibility(View.VISIBLE);
					mapView.setVisibility(View.INVISIBLE);
					resourceListView.setVisibility(View.VISIBLE);
				}
			}
		});

		map_mode_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mapView.getVisibility() != View.VISIBLE) {
					map_indictor.setVisibility(View.VISIBLE);
					list_indictor.setVisibility(View.INVISIBLE);
					mapView.setVisibility(View.VISIBLE);
					txt_lin.setVisibility(View.VISIBLE);
					resourceListView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private void initData() {
		pResType = 2;
		ApiHelper.getInstance(RoadManagerActivity.this).getHkDevicesList(new MyRequestCallBack<HkDeviceEntityArray>() {
			@Override
			public void onSuccess(HkDeviceEntityArray result) {
				// A null result is dropped without any message; only onFailure shows a toast.
				if (result != null){
					hkDeviceList = result;
					initBaiduMap();
					// With a device count of zero no login happens, so no resources are requested
					// and the list stays empty.
					if(hkDeviceList.getDevcount() > 0) {
						loginHKDevice();
					}
				}
			}
			@Override
			public void onFailure(String msg) {
				UIUtil.showToast(RoadManagerActivity.this, msg);
			}
		});
	}

	private void initBaiduMap() {
		// 设定中心点坐标
		LatLng cenpt =  new LatLng(hkDeviceList.getGps_latitude(),hkDeviceList.getGps_longitude());
		//定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		//改变地图状态
		baiduMap.setMapStatus(mMapStatusUpdate);
	}

	protected void loginHKDevice() {
		// Passed to login to be filled in. On success it is stored in TempData, and the host is
		// stored as the server address.
		servInfo = new ServInfo();
		// login returns its result synchronously, so it runs on a worker thread and reports back
		// through handler, which was created on the main thread.
		new Thread(new Runnable() {
			public void run() {
				//登录
				String macAddress = getMac();
				boolean ret = VMSNetSDK.getInstance().login(
						hkDeviceList.getHostname(),
						hkDeviceList.getUsername(),
						hkDeviceList.getPassword(),
						1, macAddress,
						servInfo);
				if (ret) {
					TempData.getIns().setLoginData(servInfo);
					Config.getIns().setServerAddr(hkDeviceList.getHostname());
					// login succeeded
					handler.sendEmptyMessage(11);
				} else {
					// login failed
					handler.sendEmptyMessage(12);
				}
			}
		}).start();
	}
	protected String getMac() {
		String mac = null;
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mac = wm.getConnectionInfo().getMacAddress();
		// When WifiManager reports no address, an empty string is passed to login instead of null.
		if (mac == null) {
			mac = "";
		}
		return mac;
	}

	private void refreshResList(List<Object> data) {
		// A null or empty result only shows a toast, so the list, the count and the map keep their
		// previous content.
		if (data == null || data.isEmpty()) {
			UIUtil.showToast(RoadManagerActivity.this, R.string.carlive_no_data_tip);
			return;
		}
		// dataList and the markers are replaced only if at least one item is a CameraInfo. A list
		// of regions alone updates just the list view and the count.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i) instanceof CameraInfo){
				dataList = data;
				refreshMapView();
				break;
			}
		}
		device_number.setText(data.size() + "");
		adapter1.setData(data);
		resourceListView.setAdapter(adapter1);
	}

	public void refreshMapView() {
		// Old markers are removed and the map is cleared so that a repeated refresh does not stack
		// a second set of markers.
		for(int i = 0;i<mMarkerList.size();i++){
			mMarkerList.get(i).remove();
		}
		mMarkerList.clear();
		baiduMap.clear();

		for (int i = 0; i < dataList.size(); i++) {
			Object obj = dataList.get(i);
			if (obj instanceof CameraInfo) {
				// Cameras are matched to device entries by name. A camera with no match gets no
				// marker, so there can be fewer markers than cameras.
				HkDeviceEntity hke = hkDeviceList.search(((CameraInfo) obj).name);

				BaseType.log("Search name by  " + ((CameraInfo) obj).name + " " + hke);
				if (hke != null) {
					LatLng latLng = new LatLng(hke.getGps_latitude(), hke.getGps_longitude());
					View view = mInflater.inflate(R.layout.map_bitmap_background, null);
					TextView map_bitmap_bg_firstTextView = view.findViewById(R.id.map_bitmap_bg_firstTextView);
					TextView map_bitmap_bg_secondTextView = view.findViewById(R.id.map_bitmap_bg_secondTextView);

					String displayName = hke.getDisplayname();
					// Math.min clamps both bounds to the name length, so a name shorter than 8
					// characters leaves the second text line empty instead of throwing.
					map_bitmap_bg_firstTextView.setText(displayName.substring(0, Math.min(7, displayName.length())));
					map_bitmap_bg_secondTextView.setText(displayName.substring(Math.min(8, displayName.length())));

					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);
					MarkerOptions markerOptions = new MarkerOptions().title(hke.getDisplayname()).icon(bitmap).position(latLng);
					Marker m = (Marker) baiduMap.addOverlay(markerOptions);
					Bundle b = new Bundle();
					// Stores the position in dataList, not in mMarkerList, so the click handler
					// finds the right CameraInfo even when earlier cameras had no marker.
					b.putInt("index", i);
					m.setExtraInfo(b);

					mMarkerList.add(m);

					baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker marker) {
							Bundle b = marker.getExtraInfo();
							CameraInfo info = (CameraInfo) dataList.get(b.getInt("index"));

							Intent it = new Intent(RoadManagerActivity.this, LiveActivity.class);
							it.putExtra("camera_id", info.cameraID);
							TempData.getIns().setCameraInfo(info);
							startActivity(it);
							return false;
						}
					});
				}
			}
		}
		// Centres the map on the first placed marker at zoom 18, replacing the centre that
		// initBaiduMap took from the device list.
		if(mMarkerList.size() > 0) {
			//定义地图状态
			MapStatus mMapStatus = new MapStatus.Builder().target(mMarkerList.get(0).getPosition()).zoom(18).build();
			//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			//改变地图状态
			baiduMap.setMapStatus(mMapStatusUpdate);
		}
	}

	private void reqResList() {
		rc = new ResourceControl();
		rc.setCallback(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				int pId = 0;
				// Only type 2 sends the region id; any other type sends 0 as the parent id.
				if(2 == pResType) {
					pId = pRegionId;
				}

				// Results arrive through onMsg, because this activity was set as the callback just
				// above.
				rc.reqResList(pResType, pId);

			}
		}).start();
	}

	private class MsgHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 11 and 12 come from loginHKDevice; the other ids come in through onMsg from
			// ResourceControl.
			switch (msg.what) {
				// login succeeded
				case 11:
					reqResList();
					break;
				// login failed
				case 12:
					onLoginFailed();
					break;
				// resource list results
				case 0:
				case 5:
				case 9:
					refreshResList((List<Object>) msg.obj);
					break;
				default:
					break;
			}
		}
	}

	public void onLoginFailed() {
		UIUtil.showToast(this, getString(R.string.carlive_login_failed, UIUtil.getErrorDesc()));
	}

	@Override
	public void onMsg(int msgId, Object data) {
		// onMsg can be reached from the request thread. Wrapping the result in a Message moves
		// refreshResList onto the main thread, where the views may be touched.
		android.os.Message msg = new android.os.Message();
		msg.what =msgId;
		msg.obj = data;
		handler.sendMessage(msg);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The video SDK libraries are initialized on every resume, not only on the first one.
		initHkSDK();
		if (mapView != null) {
			// The MapView is forwarded the activity's resume, pause and destroy calls, as the
			// Baidu map view requires.
			mapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	public void initHkSDK()  {
		MCRSDK.init(); //sdk初始化
		RtspClient.initLib();//rtsp库初始化
		MCRSDK.setPrint(1, null);
	}


}
