/*
 * Base for fragment-hosting activities; it sets mIsFragmentActivity before BaseActivity.onCreate
 * runs.
 */
package com.valvivio.video.base;

import android.os.Bundle;

/**
 * 使用 Fragment 的 activity 的基类。
 */
public abstract class BaseFragmentActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mIsFragmentActivity = true;
		super.onCreate(savedInstanceState);
	}


}
