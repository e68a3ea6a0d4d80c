/*
 * Dialog that keeps its Context and an optional layout resource id; onCreate sets that layout as
 * content only when a non-zero id was given, so the one-argument constructor leaves content unset.
 */
package com.valvivio.video.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 功能:自定义Dialog
 */
public class MyDialog extends Dialog {

	Context context;
	int layoutRes;

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		layoutRes = resLayout;
	}


	public MyDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		layoutRes = resLayout;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (layoutRes != 0) {
			this.setContentView(layoutRes);
		}
	}

}
