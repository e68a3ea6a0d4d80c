// Stand-in for the Hikvision VMS SDK (com.hikvision.vmsnetsdk.LineInfo): a network line of the platform.
package com.hikvision.vmsnetsdk;

public class LineInfo {
    public String lineName;
}
