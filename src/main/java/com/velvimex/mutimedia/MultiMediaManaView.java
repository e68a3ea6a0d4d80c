/*
 * Shows a grid of media files: onCreate reads a directory path from the launching intent, then
 * init asks the MultiMediaManaCtrl singleton for that directory's file list, logs each entry and
 * binds the list to the GridView through a MediaFileAdapter. The other lifecycle overrides only
 * call through to the superclass.
 */
package com.velvimex.mutimedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;

import com.liulishuo.share.R;

import java.util.ArrayList;

public class MultiMediaManaView extends Activity
{
	private static final String TAG = "MultiMediaManaView";
	
	//界面元素对象
	private GridView mMediaFileGV = null;
	
	//适配器对象
	private MediaFileAdapter mMediaFileAdapter = null;
	
	//多媒体管理控制器对象
	private MultiMediaManaCtrl mMultiMediaManaCtrl = null;
	
	//多媒体文件存放的目录
	private String mMediaFileDir = null;
	
	//媒体文件列表
	private ArrayList<String> mMediaFileList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_list_menu_item_icon);
		Intent intentObjIntent = getIntent();
		// getExtras returns null when the intent has no extras, so this activity must be started
		// with a "media_file_directory" string extra.
		mMediaFileDir = intentObjIntent.getExtras().getString("media_file_directory");
		init();
	}

	private void init()
	{
		mMultiMediaManaCtrl = MultiMediaManaCtrl.getInstance();
		// The loop below calls size() on this result, so a null list would throw here.
		mMediaFileList = mMultiMediaManaCtrl.getFileList(mMediaFileDir);
		
		for(int i=0;i<mMediaFileList.size();i++)
		{
			Log.i(TAG, mMediaFileList.get(i));
		}
		
		//创建适配器对象
		mMediaFileAdapter = new MediaFileAdapter(this,mMediaFileList);
		
		// The layout is set in onCreate before init runs, so the grid can be found here.
		mMediaFileGV = (GridView)findViewById(R.dimen.abc_search_view_preferred_width);
		mMediaFileGV.setAdapter(mMediaFileAdapter);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	
	
	
}
