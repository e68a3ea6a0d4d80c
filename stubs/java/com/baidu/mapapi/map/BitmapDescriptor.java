// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor): a marker icon.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
