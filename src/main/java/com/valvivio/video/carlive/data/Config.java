package com.valvivio.video.carlive.data;

/**
 * The VMS server address in use, set after a successful login.
 */
public final class Config {

    private static final Config ins = new Config();

    private String serverAddr;

    public static Config getIns() {
        return ins;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public String getServerAddr() {
        return serverAddr;
    }
}
