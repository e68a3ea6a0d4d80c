// Stand-in for the Baidu map SDK (com.baidu.mapapi.utils.CoordinateConverter): converts a COMMON
// (GCJ-02) point to Baidu's BD-09 coordinates with the published GCJ-02 -> BD-09 formula.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public enum CoordType {
        COMMON
    }

    private LatLng mCoord;
    private CoordType mFrom;

    public CoordinateConverter coord(LatLng coord) {
        mCoord = coord;
        return this;
    }

    public CoordinateConverter from(CoordType from) {
        mFrom = from;
        return this;
    }

    /** The converted point, or null when no point or source type was given. */
    public LatLng convert() {
        if (mCoord == null || mFrom != CoordType.COMMON) {
            return null;
        }
        double x = mCoord.longitude;
        double y = mCoord.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
