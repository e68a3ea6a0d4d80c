/*
 * Runs SDK unit tests when views are tapped: onCreate sets the layout and creates one
 * VMSNetSDKUnitTest, and onClick matches the clicked view's id against a fixed set of ids and
 * calls the matching test method on that shared object.
 */
package com.velvimex.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.liulishuo.share.R;

public class AddInterfaceTestActivity extends Activity implements View.OnClickListener
{	
	//单元测试工具类对象
	private VMSNetSDKUnitTest mUnitTestObj = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_title_item);
		// The object is created here, before any click can arrive, so onClick can use it without a
		// null check.
		mUnitTestObj = new VMSNetSDKUnitTest();
	}
	
	@Override
	public void onClick(View v)
	{
		// An id that matches no case does nothing.
		switch(v.getId())
		{
		case R.dimen.abc_alert_dialog_button_bar_height:
			mUnitTestObj.loginTest();
			// Each case runs exactly one test, and without its break the switch would fall through
			// and run the next test as well.
			break;
			
		case R.dimen.abc_action_bar_default_height_material:
			mUnitTestObj.collectCameraTest();
			break;
			
		case R.dimen.abc_action_bar_default_padding_material:
			mUnitTestObj.disCollectCameraTest();
			break;
			
		case R.dimen.abc_action_bar_progress_bar_size:
			mUnitTestObj.getCollectedCameraListTest();
			break;
			
		case R.dimen.abc_text_size_subtitle_material_toolbar:
			mUnitTestObj.getGISCameraListTest();
			break;
			
		case R.dimen.abc_text_size_title_material_toolbar:
			mUnitTestObj.getGISCameraListByNameTest();
			break;
			
		case R.dimen.abc_config_prefDialogWidth:
			mUnitTestObj.getGISCameraListByPostionTest();
			break;

		case R.dimen.dialog_fixed_height_major:
			mUnitTestObj.getDeviceGPSTrackInfoByNameTest();
			break;
			
		case R.dimen.abc_search_view_text_min_width:
			mUnitTestObj.getCameraInfoExTest();
			break;
			
		// Unlike the other cases, this id comes from the com.miteto.roadmonitor R class.
		case com.miteto.roadmonitor.R.dimen.face_icon_size:
			mUnitTestObj.logoutTest();
			break;
		}
	}
}
