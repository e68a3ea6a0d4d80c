/*
 * Holds a group record with mostly the same fields as RoadMonitorGroupEntity, plus group_address
 * and level, but every field is a String, including user_count. It has no live, online or offline
 * counts. There is no logic: each getter returns its field, which stays null until set, and values
 * are never checked.
 */
package com.valvivio.video.bean;

public class RoadMonitorGroupEntity1 {

    private String group_address;
    private String group_email;
    private String group_id;
    private String group_logo_url;
    private String group_name;
    private String group_phone;
    /**
     * level is text, so ordering or comparing levels numerically needs a parse, and a null or
     * non-numeric value must be handled by the caller.
     */
    private String level;
    private String parent_group_id;
    /**
     * Stored as a String: "12" has to be parsed to 12 before arithmetic, whereas
     * RoadMonitorGroupEntity keeps the same count as an int.
     */
    private String user_count;

    public String getGroup_address() {
        return group_address;
    }

    public void setGroup_address(String group_address) {
        this.group_address = group_address;
    }

    public String getGroup_email() {
        return group_email;
    }

    public void setGroup_email(String group_email) {
        this.group_email = group_email;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_logo_url() {
        return group_logo_url;
    }

    public void setGroup_logo_url(String group_logo_url) {
        this.group_logo_url = group_logo_url;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_phone() {
        return group_phone;
    }

    public void setGroup_phone(String group_phone) {
        this.group_phone = group_phone;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getParent_group_id() {
        return parent_group_id;
    }

    public void setParent_group_id(String parent_group_id) {
        this.parent_group_id = parent_group_id;
    }

    public String getUser_count() {
        return user_count;
    }

    public void setUser_count(String user_count) {
        this.user_count = user_count;
    }
}
