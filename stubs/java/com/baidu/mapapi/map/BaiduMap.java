// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the map of one MapView. It
// keeps the map status and the overlays in order of adding, from which MapView lays out the markers.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    final MapView mMapView;
    final List<Overlay> mOverlays = new ArrayList<>();
    private MapStatus mMapStatus = new MapStatus(new LatLng(0, 0), 12f);
    private OnMarkerClickListener mOnMarkerClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mMapStatus = update.applyTo(mMapStatus);
        mMapView.requestLayout();
    }

    /** There is no animation: the new status applies at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        mOverlays.add(overlay);
        if (overlay instanceof Marker) {
            mMapView.addView(((Marker) overlay).mView);
        }
        return overlay;
    }

    public void clear() {
        for (Overlay overlay : new ArrayList<>(mOverlays)) {
            removeOverlay(overlay);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /** The stand-in draws no own-location layer, so the configuration is not used. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    void removeOverlay(Overlay overlay) {
        if (mOverlays.remove(overlay) && overlay instanceof Marker) {
            mMapView.removeView(((Marker) overlay).mView);
        }
    }

    void dispatchMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null) {
            mOnMarkerClickListener.onMarkerClick(marker);
        }
    }
}
