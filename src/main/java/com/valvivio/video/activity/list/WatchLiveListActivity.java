/*
 * Shows a list of online users fetched from the server and lets the viewer mark them, including
 * through a button that toggles selecting all of them. It then sends the marked names, with the
 * video id from the launching intent, in one publish request. onCreate wires the toolbar and
 * buttons, attaches the adapter, then calls loadlinedata once, and that call's result becomes the
 * adapter's data. The send handler reads the signed-in user's name at tap time. On success it
 * shows a toast and closes the screen; on error it shows the code with a failure message and stays
 * open.
 */
package com.valvivio.video.activity.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvivio.video.adapter.WatchLiveListAdapter;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.UserOnlineArray;
import com.valvivio.video.chat.utils.UserUtils;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.EmptyView;
import com.valvivio.video.view.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class WatchLiveListActivity extends Activity{
	private WatchLiveListAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	
	private ToolBar mToolBar;
	private CheckBox	followCb;		
	private Button      allselectbutton;
	private EmptyView mEmptyView;
	private int mNextPageIndex;	
	private  String mVid;	
	/**
	 * Passed to the adapter's setSelectflag right before the selected names are read for sending.
	 */
	public boolean isSelect = true;	
	private UserOnlineArray mUserArray;
	private int checkNum;
	private  String mUid;
	private  String mFromuid;
	/**
	 * Starts false, so the first tap of the select-all button passes true to setallselect, the
	 * next passes false, and so on.
	 */
	private boolean isAllSelected = false;
    private final static String TAG = UserUtils.class.getSimpleName();
    private static final String ROOT_GROUP_ID = "1000106";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watchlist);
		mToolBar = (ToolBar) findViewById(R.id.my_toolbar);

		// Read once here and sent with the selected users; getStringExtra gives null when the
		// intent has no "vid" extra.
		mVid = getIntent().getStringExtra("vid");

		allselectbutton = (Button) findViewById(R.id.allselectbutton);
		// mAdapter is only assigned further down in onCreate; this listener and the send listener
		// read it at tap time, after onCreate has returned, so the field is set by then.
		allselectbutton.setOnClickListener(new View.OnClickListener() {//全选
            @Override
            public void onClick(View v) {
            	isAllSelected =!isAllSelected;
            	mAdapter.setallselect(isAllSelected);
                mAdapter.notifyDataSetChanged();

            }
        });
		
		mToolBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mToolBar.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				List<String> touids = new ArrayList<>();
				mUid = YZBApplication.getUser_2().getName();
				// setSelectflag is applied before getselectuser reads the selection that goes into
				// the request.
				mAdapter.setSelectflag(isSelect);
				mAdapter.notifyDataSetChanged();
				List<String> selectuers = mAdapter.getselectuser();
				ApiHelper.getInstance(WatchLiveListActivity.this).publishlivewatch(mUid, mVid,selectuers,new MyRequestCallBack<String>() {					
					@Override
					public void onSuccess(String result) {
				   	 	SingleToast.show(getApplicationContext(), "发送成功");
				   	 	finish();  
					}
					
					@Override
					public void onError(String errorCode) {
						// The screen stays open so the user can send again; the toast puts the
						// error code in front of the failure text.
						super.onError(errorCode);
				   	 	SingleToast.show(getApplicationContext(), errorCode+"发送失败");
					}
					
					@Override
					public void onFailure(String error) {
						// Network failures go to the shared handler with no toast here, and the
						// screen stays open.
						NetworkUtil.handleRequestFailed(error);
					}
				});		
			}				
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.live_watchlist);		
		mAdapter = new WatchLiveListAdapter(this);
		mPullToRefreshListView.setAdapter(mAdapter);
		/* 注册列表项点击监听 */
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {				

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Subtracts the pull-to-refresh header rows so pos indexes adapter data; with one
				// header, tapping the first user turns 1 into 0.
				pos = pos - (((ListView) mPullToRefreshListView.getRefreshableView()).getHeaderViewsCount());	
				 			
			}
		});
		// Initial load; the adapter has no data until this callback fills it.
		loadlinedata(false);
	}	
	private void loadlinedata(boolean loadMore) {
		ApiHelper.getInstance(this).useronlinelist(new MyRequestCallBack<UserOnlineArray>() {
			
			@Override
			public void onSuccess(UserOnlineArray result) {

				// A null result is ignored, leaving what the adapter already shows; otherwise the
				// array is kept in mUserArray and handed to the adapter.
				if (result != null) {
					mUserArray = result;
					mAdapter.setData(result);
					mAdapter.notifyDataSetChanged();
					Logger.d(TAG, " result: " );
				}	
			}
			@Override
			public void onError(String errorCode) {
				// Errors go only to the base callback, and the list keeps its current data.
				super.onError(errorCode);
			}

			@Override
			public void onFailure(String error) {
				NetworkUtil.handleRequestFailed(error);
			}
		});		
	}
}
