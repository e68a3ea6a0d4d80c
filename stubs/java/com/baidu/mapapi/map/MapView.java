// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): a FrameLayout without map tiles.
// Markers are its ImageView children, placed by a Mercator projection around the map status
// centre (256 * 2^zoom px for the world's width), anchored at their bottom centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /** Nothing renders in the background, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        MapStatus status = mMap.getMapStatus();
        double worldPx = 256 * Math.pow(2, status.zoom);
        for (Overlay overlay : mMap.mOverlays) {
            if (!(overlay instanceof Marker) || ((Marker) overlay).getPosition() == null) {
                continue;
            }
            Marker marker = (Marker) overlay;
            LatLng p = marker.getPosition();
            int x = (int) ((p.longitude - status.target.longitude) / 360 * worldPx) + (right - left) / 2;
            int y = (int) ((mercator(status.target.latitude) - mercator(p.latitude)) / (2 * Math.PI) * worldPx)
                    + (bottom - top) / 2;
            int w = marker.mView.getMeasuredWidth();
            int h = marker.mView.getMeasuredHeight();
            marker.mView.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
