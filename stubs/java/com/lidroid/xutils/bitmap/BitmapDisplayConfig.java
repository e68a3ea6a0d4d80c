// Stand-in for xUtils 2 (com.lidroid.xutils): the display settings handed to
// BitmapLoadCallBack.onLoadCompleted; the stand-in's only setting is the largest edge a
// decoded bitmap may have.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
    private int mMaxEdge = 1280;

    public int getMaxEdge() {
        return mMaxEdge;
    }
}
