// Stand-in for the Hikvision VMS SDK (com.hikvision.vmsnetsdk.RealPlayURL): a camera's live stream addresses.
package com.hikvision.vmsnetsdk;

public class RealPlayURL {
    /** main stream */
    public String url1;
    /** sub stream */
    public String url2;
}
