package com.valvivio.video.bean;

/**
 * 用户设置: each switch is 1 (on) or 0 (off).
 */
public class UserSettingEntity {

    private int live;
    private int follow;
    private int disturb;

    public int getLive() {
        return live;
    }

    public int getFollow() {
        return follow;
    }

    public int getDisturb() {
        return disturb;
    }
}
