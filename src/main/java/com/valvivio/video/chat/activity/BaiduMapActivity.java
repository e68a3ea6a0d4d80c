/*
 * Shows a map in one of two modes, chosen by the launching intent. In the first mode it shows a
 * point passed in as extras. In the second it tracks the device and lets the user send the latest
 * fix back to the caller. When the "latitude" extra is missing or 0, a location client is created;
 * onResume starts it, onPause and onDestroy stop it, and each new fix replaces the single marker.
 * The "发送" toolbar button returns latitude, longitude and address with RESULT_OK. A broadcast
 * receiver that shows toasts for two SDK error actions is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.valvivio.video.chat.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.ToolBar;

public class BaiduMapActivity extends BaseActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MyLocationListener mLocationListener = new MyLocationListener();
	private LocationClient mLocationClient;
	private BaiduSDKReceiver mBaiduReceiver;
	private BDLocation mLastLocation; // 记录上次定位返回的位置
	private ProgressDialog mProgressDialog;

	private static final String TAG = BaiduMapActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在setContentView前初始化SDK
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_baidumap);
		ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
		toolBar.setTitle("我的位置");
		toolBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolBar.setRightText("发送");
		toolBar.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 尚未取得位置时不发送
				if (mLastLocation == null) {
					return;
				}
				// The launching intent is reused as the result, so any extras it already had go
				// back too. The coordinates are the raw values of the fix, not the converted ones
				// drawn on the map.
				Intent intent = getIntent();
				intent.putExtra("latitude", mLastLocation.getLatitude());
				intent.putExtra("longitude", mLastLocation.getLongitude());
				intent.putExtra("address", mLastLocation.getAddrStr());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		mMapView = (MapView) findViewById(R.id.baidu_map_view);
		mBaiduMap = mMapView.getMap();
		// Starting zoom before any marker exists; both marker paths later animate to zoom 17.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));

		// 确定是位置消息还是发送位置
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		// A missing extra defaults to 0, and a passed latitude of exactly 0 also takes the
		// live-positioning branch.
		if (latitude == 0) {
			// 开启定位图层
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					MyLocationConfiguration.LocationMode.NORMAL, true, null));
			showMapWithLocationClient();
		} else {
			double longitude = getIntent().getDoubleExtra("longitude", 0);
			String address = getIntent().getStringExtra("address");
			LatLng latlng = new LatLng(latitude, longitude);
			// Centres first on the unconverted point; showMap then animates to the converted
			// position.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
					new MapStatus.Builder().target(latlng).build()));
			showMap(latitude, longitude, address);
		}

		mMapView.setLongClickable(true);
		// 注册网络广播监听
		IntentFilter iFilter = new IntentFilter();
		// These literals must match the ones compared in BaiduSDKReceiver.onReceive.
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mBaiduReceiver = new BaiduSDKReceiver();
		registerReceiver(mBaiduReceiver, iFilter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.send, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Converts a COMMON coordinate to the map's system, adds one draggable marker at z-index 4 and
	 * animates to it at zoom 17. It is used only for a point passed in; the location listener
	 * repeats the same steps for live fixes.
	 */
	private void showMap(double latitude, double longitude, String address) {
		// 将通用坐标转换为百度坐标
		CoordinateConverter converter = new CoordinateConverter(); 
		converter.coord(new LatLng(latitude, longitude));
		converter.from(CoordinateConverter.CoordType.COMMON);
		LatLng convertLatLng = converter.convert();
		OverlayOptions ooA = new MarkerOptions().position(convertLatLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka))
				.zIndex(4).draggable(true);
		mBaiduMap.addOverlay(ooA);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(convertLatLng,
				17.0f);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Builds the spinner dialog and the client but does not start positioning; onResume, which
	 * runs after onCreate, starts it. Outside touches are ignored, so only a cancel closes the
	 * dialog, and a cancel finishes the activity.
	 */
	private void showMapWithLocationClient() {
		// 显示progress bar
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getResources().getString(
				R.string.Making_sure_your_location));
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						Logger.d(TAG, "cancel retrieve location");
						finish();
					}
				});
		mProgressDialog.show();

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("gcj02"); // 设置坐标类型
		// 30 * 1000 = 30000 ms, so fixes keep arriving about every 30 seconds while the client is
		// started.
		option.setScanSpan(30 * 1000);
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onPause();
		// Clearing the last fix means the first fix after resuming is never skipped as unchanged.
		// Until it arrives, the send button does nothing.
		mLastLocation = null;
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mLocationClient != null) {
			mLocationClient.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// mLocationClient is only created in live-positioning mode, so it is null when a passed
		// point is shown.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mMapView.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mBaiduReceiver);
		super.onDestroy();
	}

	/**
	 * notify location change to user
	 */
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {

		}
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class BaiduSDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				SingleToast.show(context, R.string.please_check);
			} else if (s.equals("network error")) {
				SingleToast.show(context, R.string.Network_error);
			}
		}
	}

	/**
	 * location listener
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and leaves the progress dialog showing.
			if (location == null)
				return;
			Logger.d(TAG, "On location change received:" + location);
			Logger.d(TAG, "addr:" + location.getAddrStr());
			// The first non-null fix closes the dialog; later calls dismiss it again with no
			// visible effect.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (mLastLocation != null) {
				// Exact double comparison: a fix with identical coordinates returns early, so
				// mLastLocation and its address string stay unchanged.
				if (mLastLocation.getLatitude() == location.getLatitude()
						&& mLastLocation.getLongitude() == location
								.getLongitude()) {
					// 位置没有发生变化
					Logger.d(TAG, "same location, skip refresh");
					return;
				}
			}
			mLastLocation = location;
			// Removes the previous marker so only the newest fix is drawn.
			mBaiduMap.clear();
			LatLng llA = new LatLng(mLastLocation.getLatitude(),
					mLastLocation.getLongitude());
			CoordinateConverter converter = new CoordinateConverter(); 
			converter.coord(llA);
			converter.from(CoordinateConverter.CoordType.COMMON);
			LatLng convertLatLng = converter.convert();
			OverlayOptions ooA = new MarkerOptions().position(convertLatLng)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_marka)).zIndex(4)
					.draggable(true);
			mBaiduMap.addOverlay(ooA);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
					convertLatLng, 17.0f);
			mBaiduMap.animateMapStatus(u);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	// 返回
	public void back(View view) {
	    // Finishes without calling setResult, so the caller gets RESULT_CANCELED.
	    finish();
	}
}
