/*
 * Describes one learning video: its numeric id and text vid, title, thumbnail, the owner's logo,
 * name, nickname and remarks, live start time, the vip and living flags as ints, watch count and
 * learning progress. Only title and thumbnail have setters, so they are the only fields the client
 * can change after the object is filled.
 */
package com.valvivio.video.bean;

/**
 * 学习视频
 */
public class LearnVideoEntity {

    private long id;
    private String vid;
    private String title;
    private String thumb;
    private String logourl;
    private String name;
    private String nickname;
    private String remarks;
    private String live_start_time;
    private int vip;
    private int living;
    private int watch_count;
    /**
     * 学习进度, 0-100.
     */
    private int progress;

    public long getId() {
        return id;
    }

    public String getVid() {
        return vid;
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

    public String getLogourl() {
        return logourl;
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

    public String getLive_start_time() {
        return live_start_time;
    }

    public int getVip() {
        return vip;
    }

    public int getLiving() {
        return living;
    }

    public int getWatch_count() {
        return watch_count;
    }

    public int getProgress() {
        return progress;
    }
}
