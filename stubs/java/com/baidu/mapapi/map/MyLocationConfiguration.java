// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MyLocationConfiguration): how the map's
// own-location layer would be shown (the stand-in map draws none).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
