package com.valvivio.video.view.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 适配器接口.
 */
public interface WheelViewAdapter {
    /**
     * 获取自定义view.
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 获取item view.
     * @return a view corresponding to the data at the specified position
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 返回item的个数.
     */
    int getItemsCount();

    /**
     * 注册数据改变的观察者
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销数据改变的观察者
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
