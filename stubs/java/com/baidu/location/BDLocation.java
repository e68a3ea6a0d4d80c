// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): one location fix.
package com.baidu.location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final String mAddrStr;

    public BDLocation(double latitude, double longitude, String addrStr) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** The street address, or null when none was asked for or none is known. */
    public String getAddrStr() {
        return mAddrStr;
    }

    @Override
    public String toString() {
        return "BDLocation(" + mLatitude + ", " + mLongitude + ", " + mAddrStr + ")";
    }
}
