/*
 * Holds a road monitor user as a read-only record: user id, name, nickname, logo, online status,
 * the id of the current live video, and the GPS position kept as separate latitude and longitude
 * doubles.
 */
package com.valvivio.video.bean;

/**
 * 道路监控用户
 */
public class RoadMonitorUserEntity {

    private String user_id;
    private String name;
    private String nickname;
    private String logourl;
    /**
     * "online" or "offline".
     */
    private String status;
    /**
     * Non-empty while the user is live.
     */
    private String vid;
    /**
     * If these fields are never set they stay 0.0, which cannot be told apart from a real position
     * at 0.0.
     */
    private double gps_latitude;
    private double gps_longitude;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getLogourl() {
        return logourl;
    }

    public String getStatus() {
        return status;
    }

    public String getVid() {
        return vid;
    }

    public double getGps_latitude() {
        return gps_latitude;
    }

    public double getGps_longitude() {
        return gps_longitude;
    }
}
