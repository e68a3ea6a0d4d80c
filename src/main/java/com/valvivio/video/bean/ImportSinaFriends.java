/*
 * Holds one Weibo friend entry: the Weibo nickname and logo plus the app account's name, nickname,
 * remarks and gender. Every field has a getter and none has a setter.
 */
package com.valvivio.video.bean;

/**
 * 微博好友
 */
public class ImportSinaFriends {

    private String weibo_nick;
    private String weibo_logo;
    private String name;
    private String nickname;
    private String remarks;
    private String gender;

    public String getWeibo_nick() {
        return weibo_nick;
    }

    public String getWeibo_logo() {
        return weibo_logo;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getGender() {
        return gender;
    }
}
