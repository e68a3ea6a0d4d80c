/*
 * Demo entry activity: onCreate binds two buttons to this activity as click listener, starts the
 * bulletin alarm-detail test on a background thread and formats a fixed timestamp. onClick opens
 * the interface-test activity or the map activity, and onKeyDown logs out of the server and ends
 * the process on Back. Private helpers try out monitor locking across three threads and read class
 * names from a list element.
 */
package com.velvimex.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.hikvision.GISDemo.BMapActivity;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.liulishuo.share.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VMSNetSDKDemoActivity extends Activity implements View.OnClickListener
{	
	/**
	 * Log tag used by the thread and list helpers.
	 */
	private final String TAG = "VMSNetSDK";
	
	//视图组件变量
	private Button mLoginBtn = null;
	private Button mImageBtn = null;
	
	/**
	 * Server address that onKeyDown passes to the SDK logout.
	 */
	private String mServAddr = "http://203.0.113.10";
	private String mUserName = "admin";
	private String mPassword = "<PASSWORD>";
	
	private String mMediaFileDir = "mnt/sdcard/DCIM/100MEDIA";
	
	/**
	 * Its sessionID is what onKeyDown sends with the logout.
	 */
	ServInfo mServInfo = new ServInfo();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_expanded_menu_layout);
		mLoginBtn = (Button)findViewById(R.dimen.abc_alert_dialog_button_bar_height);
		mLoginBtn.setOnClickListener(this);
		
		mImageBtn = (Button)findViewById(R.dimen.abc_floating_window_z);
		mImageBtn.setOnClickListener(this);
		
		// testBulletin returns at once because the test runs on its own thread, so it does not
		// hold up onCreate.
		testBulletin();
		
		//测试日历
		Calendar dateCalendar = Calendar.getInstance();
		// Multiplying by 1L makes the value a long, and setTimeInMillis reads it as milliseconds.
		dateCalendar.setTimeInMillis(1389925872*1L);
		Date date=dateCalendar.getTime();
		SimpleDateFormat sfd = new SimpleDateFormat("MM-DD HH:MM");
		sfd.format(date);
	}


	
	
	private void testBulletin() 
	{	
		// Each call starts a new thread.
		new Thread()
		{
			@Override
			public void run()
			{
				VMSBulletinUnitTest VMSBulletinUnitTest1 = new VMSBulletinUnitTest();
				VMSBulletinUnitTest1.getAlarmDetailTest();
			}
		}.start();
	}




	/**
	 * 函数名称:threadTest
	 * 功能描述:线程测试
	 * 参数列表:[]	
	 * 返回值:void
	*/
	private void threadTest()
	{
		// The three threads start in this order but can run in any order, and each then waits for
		// the activity's monitor.
		test1();
		test2();
		test3();
	}
	
	private void test1()
	{
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				Log.i(TAG, "thread 1 running....");
				fun1(1);
			}
		}).start();
	}
	
	private void test2()
	{
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				Log.i(TAG, "thread 2 running....");
				fun2(2);
			}
		}).start();
	}
	
	private void test3()
	{
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				Log.i(TAG, "thread 3 running....");
				fun3(3);
			}
		}).start();
	}
	
	//函数一
	private void fun1(int i)
	{
		// All three fun methods lock on the activity, so only one runs at a time; each holds the
		// lock while it sleeps 2000 ms, so with all three started the last one finishes about 6000
		// ms after the first gets the lock.
		synchronized(this)
		{
			Log.i(TAG, "fun1 i="+i);
			try
			{
				Thread.sleep(2000);
			}
			catch(InterruptedException e)
			{			
				// An interrupt only cuts the sleep short, and the lock is still released when the
				// block exits.
				e.printStackTrace();
			}
		}
	}
	
	//函数二
	private void fun2(int i)
	{
		synchronized(this)
		{
			Log.i(TAG, "fun2 i="+i);
			try
			{
				Thread.sleep(2000);
			}
			catch(InterruptedException e)
			{			
				e.printStackTrace();
			}
		}
	}
	
	//函数三
	private void fun3(int i)
	{
		synchronized(this)
		{
			Log.i(TAG, "fun3 i="+i);
			try
			{
				Thread.sleep(2000);
			}
			catch(InterruptedException e)
			{			
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 函数名称:test
	 * 功能描述:测试List的方法
	 * 参数列表:[List<?> list]
	 * 返回值:void
	 */
	private void test(List<?> list)
	{
		// Throws on an empty list, and on a null first element when getClass is called.
		Object oj = list.get(0);
		Class<?> name = oj.getClass(); 
		// getName gives the fully qualified name, getSimpleName the bare name, and toString adds a
		// "class " or "interface " prefix.
		Log.i(TAG, "name:"+name.getName());
		Log.i(TAG, "name:"+name.getSimpleName());
		Log.i(TAG, "name:"+name.toString());
	}
	
	
	private void UnitTest()
	{
		VMSNetSDKUnitTest unitTestObj = new VMSNetSDKUnitTest();
		unitTestObj.normalTest();
	}
	
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			
		case R.dimen.abc_alert_dialog_button_bar_height:
		{
			Intent intentObj = new Intent(VMSNetSDKDemoActivity.this, AddInterfaceTestActivity.class);
			startActivity(intentObj);
			break;
		}
		
		case R.dimen.abc_floating_window_z:
		{
			Intent newIntent = new Intent(this, BMapActivity.class);
			startActivity(newIntent);
		}	
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		// Returns true only for Back, which marks the key as handled; other keys return false and
		// go on to normal handling.
		boolean keyFlag = false;
		if(keycode == KeyEvent.KEYCODE_BACK)
		{
			VMSNetSDK vmsNetSDK = VMSNetSDK.getInstance();
			// Logout has to come first, since System.exit ends the process at once and nothing
			// after it in this method runs.
			vmsNetSDK.logout(mServAddr, mServInfo.sessionID, "");
						
			System.exit(0);
			keyFlag = true;
		}
		
		return keyFlag;
	}

}
