/*
 * Compound toolbar view that inflates its own layout into itself and fills the title, right text
 * and both images from the ToolBar styled attributes. It also exposes setters for texts and click
 * handlers. Each click setter stores the caller's listener and installs a wrapper on the left or
 * right container that forwards every click to the stored field, so a later call replaces the
 * handler.
 */
package com.valvivio.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miteto.roadmonitor.R;

public class ToolBar extends LinearLayout {

	private LinearLayout toolbar_left, toolbar_right;
	private TextView toolbar_title, toolbar_right_text, back_txt;
	private ImageView toolbar_left_img, toolbar_right_img;

	private OnClickListener mLeftListener;
	private OnClickListener mRightListener;

	public ToolBar(Context context) {
		this(context, null);
	}

	/**
	 * This constructor inflates the layout; the one-argument constructor delegates here, so the
	 * child views are always set.
	 */
	public ToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.toobar, this);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ToolBar);
		initWidget(typedArray);

	}

	private void initWidget(TypedArray typedArray) {
		toolbar_left = (LinearLayout) findViewById(R.id.toolbar_left);
		toolbar_right = (LinearLayout) findViewById(R.id.toolbar_right);

		toolbar_left_img = (ImageView) findViewById(R.id.toolbar_left_img);
		back_txt = (TextView) findViewById(R.id.back_txt);
		toolbar_title = (TextView) findViewById(R.id.toolbar_title);
		toolbar_right_text = (TextView) findViewById(R.id.toolbar_right_text);
		toolbar_right_img = (ImageView) findViewById(R.id.toolbar_right_img);

		// styleable indices: 0 title, 1 left image, 2 right text, 3 right image
		int toolbar_left_imgs = typedArray.getResourceId(1, 0);
		String toolbar_titles = typedArray.getString(0);
		String toolbar_right_texts = typedArray.getString(2);
		int toolbar_right_imgs = typedArray.getResourceId(3, 0);

		// A missing image attribute yields resource id 0, and setBackgroundResource(0) removes the
		// background.
		toolbar_left_img.setBackgroundResource(toolbar_left_imgs);
		// An absent title or right-text attribute gives null, which shows as empty text.
		toolbar_title.setText(toolbar_titles);
		toolbar_right_text.setText(toolbar_right_texts);
		toolbar_right_img.setBackgroundResource(toolbar_right_imgs);

		// Recycled only after every read, so the array must not be touched afterwards.
		typedArray.recycle();
	}

	public void setTitle(String title) {
		toolbar_title.setText(title);
	}

	public void setTitle(int titleId) {
		toolbar_title.setText(titleId);
	}

	/**
	 * Sets back_txt's text and makes it visible when the title is not empty. An empty title never
	 * hides it again.
	 */
	public void setLeftTitle(String LeftTitle) {
		if (!TextUtils.isEmpty(LeftTitle)) {
			back_txt.setText(LeftTitle);
			back_txt.setVisibility(View.VISIBLE);
		}
	}

	public void setRightText(String title) {
		// Unlike setLeftTitle, this hides the view when the text is empty or null.
		if(!TextUtils.isEmpty(title)){
			toolbar_right_text.setVisibility(View.VISIBLE);
		}else{
			toolbar_right_text.setVisibility(View.GONE);
		}
		toolbar_right_text.setText(title);
	}

	/**
	 * Changes only the text; visibility stays as it was.
	 */
	public void setRightText(int titleId) {
		toolbar_right_text.setText(titleId);
	}

	public void setLeftOnClickListener(OnClickListener leftListener) {
		this.mLeftListener = leftListener;
		// The wrapper calls the field directly, so passing null here makes a later click throw
		// NullPointerException.
		toolbar_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mLeftListener.onClick(v);
			}
		});
	}

	public void setRightOnClickListener(OnClickListener rightListener) {
		this.mRightListener = rightListener;
		// Same forwarding pattern as the left side, through mRightListener.
		toolbar_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRightListener.onClick(v);
			}
		});
	}

}
