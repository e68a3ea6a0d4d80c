/*
 * Contract for a pull-to-zoom view typed by its root view T: getters for the root, zoom and header
 * views, state flags, and styled-attribute handling.
 */
package com.valvivio.video.view.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

	//  获取根视图
	T getPullRootView();

	//  获取放大的视图
	View getZoomView();

	//  获取头部视图
	View getHeaderView();

	boolean isPullToZoomEnabled();

	//  获取是否放大了
	boolean isZooming();

	//  获取是否隐藏了头部View
	boolean isHideHeader();

	//  获取是否实现了视差滚动（滚动速度与普通view滚动速度差值）
	boolean isParallax();

	//  处理自定义属性
	void handleStyledAttributes(TypedArray a);

}
