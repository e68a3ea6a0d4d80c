/*
 * Holds one user in a list reply: profile fields, a phone number and contact name for entries
 * taken from the phone book, a recommendation reason, the vip, followed and faned flags as ints,
 * and a selection flag set on the client. Only followed and selected have setters, so they are the
 * only values the client can change after loading.
 */
package com.valvivio.video.bean;

/**
 * 用户列表项
 */
public class UserEntity {

    private String name;
    private String nickname;
    private String logourl;
    private String gender;
    private String signature;
    private String remarks;
    private String phone;
    private String contact_name;
    private String recommend_reason;
    private int vip;
    private int followed;
    private int faned;
    /**
     * 0 registered, 1 phone contact not registered, 2 already followed.
     */
    private int type;

    // Chosen in a list on the client, not sent by the server.
    private transient boolean selected;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLogourl() {
        return logourl;
    }

    public String getGender() {
        return gender;
    }

    public String getSignature() {
        return signature;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getPhone() {
        return phone;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public int getVip() {
        return vip;
    }

    public int getFollowed() {
        return followed;
    }

    /**
     * Changes only followed. type keeps its own value, so an entry of type 0 that becomes followed
     * is not turned into type 2.
     */
    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public int getFaned() {
        return faned;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
