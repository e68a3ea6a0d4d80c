// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker): an icon at a point. It is shown as
// an ImageView child of the MapView (content description = title); a tap on it reaches the map's
// OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final LatLng mPosition;
    final ImageView mView;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, String title, int zIndex) {
        super(map);
        mPosition = position;
        mView = new ImageView(map.mMapView.getContext());
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (icon != null) {
            mView.setImageBitmap(icon.getBitmap());
        }
        mView.setContentDescription(title);
        mView.setZ(zIndex);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.dispatchMarkerClick(Marker.this);
            }
        });
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
