// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay): something drawn on a BaiduMap,
// with a Bundle of the caller's extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    final BaiduMap mMap;
    private Bundle mExtraInfo;

    Overlay(BaiduMap map) {
        mMap = map;
    }

    public void remove() {
        mMap.removeOverlay(this);
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }
}
