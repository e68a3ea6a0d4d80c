// Stand-in for the Hikvision VMS SDK (com.hikvision.vmsnetsdk.ServInfo): what VMSNetSDK.login fills in.
package com.hikvision.vmsnetsdk;

import java.util.ArrayList;
import java.util.List;

public class ServInfo {
    public String sessionID;
    public String userID;
    /** Addresses of the platform's services; all run on the VMS host in the stand-in. */
    public String magInfo;
    public String picServerInfo;
    public String ptzProxyInfo;
    public String vtduInfo;
    /** Granted capabilities: VMSNetSDK.CAPABILITY_PREVIEW. */
    public List<Integer> userCapability = new ArrayList<>();
    public List<String> vmsList = new ArrayList<>();
    public List<String> webAppList = new ArrayList<>();
}
