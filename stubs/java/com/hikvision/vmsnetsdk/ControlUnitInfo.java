// Stand-in for the Hikvision VMS SDK (com.hikvision.vmsnetsdk.ControlUnitInfo): a control centre.
package com.hikvision.vmsnetsdk;

public class ControlUnitInfo {
    public int controlUnitID;
    /** 0 for a top-level unit. */
    public int parentID;
    public String name;
}
