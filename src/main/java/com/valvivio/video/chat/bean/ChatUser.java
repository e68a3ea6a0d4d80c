/*
 * A plain holder for a contact; ChatHXSDKHelper.saveContact files it under username, so username
 * must be set before saving.
 */
package com.valvivio.video.chat.bean;

/**
 * An IM contact: IM username, nickname and avatar url.
 */
public class ChatUser {

    private String username;
    private String nick;
    private String avatar;

    public ChatUser() {
    }

    /**
     * Sets only the username; nick and avatar stay null until set.
     */
    public ChatUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
