/*
 * Holds one video's data, mostly read-only: only title, thumb, permission and followed have
 * setters, so they are the only fields code can change once the object is filled. Nothing here
 * checks or converts a value. Times and the chat server port stay text, and until filled every
 * reference field is null and every number 0.
 */
package com.valvivio.video.bean;

import com.valvivio.video.bean.socket.WatchingUserEntity;

import java.util.List;

/**
 * 视频 (a live or a recording)
 */
public class VideoEntity {

    private long id;
    private String vid;
    private String name;
    private String nickname;
    private String remarks;
    private String logourl;
    private String title;
    private String thumb;
    private String play_url;
    private String share_url;
    private String share_thumb_url;
    private String location;
    /**
     * Start and stop times are kept as text beside the numeric live_start_time_span; nothing in
     * this class derives one from the other.
     */
    private String live_start_time;
    private String live_stop_time;
    private long live_start_time_span;
    private String chat_server_ip;
    /**
     * The port is a String, so a caller that needs a number must parse it and handle text that is
     * not one.
     */
    private String chat_server_port;
    /**
     * 1 while live.
     */
    private int living;
    /**
     * Kept apart from living; nothing in this class sets one from the other.
     */
    private int living_status;
    private int watch_count;
    private int watching_count;
    private int like_count;
    private int comment_count;
    private int vip;
    private int permission;
    private int pinned;
    private int watchid;
    /**
     * An int flag rather than a boolean, read through isFollowed and changed through setFollowed.
     */
    private int followed;
    /**
     * Both coordinates are 0.0 when the data carries no position, so 0,0 cannot be told apart from
     * a missing position.
     */
    private double gps_latitude;
    private double gps_longitude;
    private TopicsEntity topicEntity;
    /**
     * Has no setter here and starts null, so a caller must check for null before walking the list.
     */
    private List<WatchingUserEntity> watching_list;

    public long getId() {
        return id;
    }

    public String getVid() {
        return vid;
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

    public String getLogourl() {
        return logourl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPlay_url() {
        return play_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_thumb_url() {
        return share_thumb_url;
    }

    public String getLocation() {
        return location;
    }

    public String getLive_start_time() {
        return live_start_time;
    }

    public String getLive_stop_time() {
        return live_stop_time;
    }

    public long getLive_start_time_span() {
        return live_start_time_span;
    }

    public String getChat_server_ip() {
        return chat_server_ip;
    }

    public String getChat_server_port() {
        return chat_server_port;
    }

    public int getLiving() {
        return living;
    }

    public int getLiving_status() {
        return living_status;
    }

    public int getWatch_count() {
        return watch_count;
    }

    public int getWatching_count() {
        return watching_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getVip() {
        return vip;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getPinned() {
        return pinned;
    }

    public int getWatchid() {
        return watchid;
    }

    /**
     * Returns the int itself despite the "is" name, so callers compare it with a value instead of
     * testing it as a boolean.
     */
    public int isFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public double getGps_latitude() {
        return gps_latitude;
    }

    public double getGps_longitude() {
        return gps_longitude;
    }

    public TopicsEntity getTopicEntity() {
        return topicEntity;
    }

    /**
     * Hands out the stored list itself, not a copy, so changes a caller makes to it show in this
     * entity.
     */
    public List<WatchingUserEntity> getWatching_list() {
        return watching_list;
    }
}
