// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption).
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;
    String addrType;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Not applied: the stand-in reports coordinates as the device gives them. */
    public void setCoorType(String coorType) {
    }

    /** Interval of repeated fixes in ms; below 1000 a single fix per start. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** "all" asks for the street address (through android.location.Geocoder). */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }
}
