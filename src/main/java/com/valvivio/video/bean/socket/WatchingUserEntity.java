/*
 * Name and avatar url of one watcher, read-only; both stay null until filled.
 */
package com.valvivio.video.bean.socket;

/**
 * 正在观看的用户
 */
public class WatchingUserEntity {

    private String name;
    private String logourl;

    public String getName() {
        return name;
    }

    public String getLogourl() {
        return logourl;
    }
}
