// Stand-in for the Hikvision VMS SDK (com.hikvision.vmsnetsdk.RegionInfo): a region of a control unit.
package com.hikvision.vmsnetsdk;

public class RegionInfo {
    public int regionID;
    public int controlUnitID;
    /** 0 for a region directly under its control unit. */
    public int parentID;
    public String name;
}
