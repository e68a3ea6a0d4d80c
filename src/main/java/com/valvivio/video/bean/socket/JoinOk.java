/*
 * Plain mutable data holder that groups a user's identity fields, a video's status and counters, a
 * comment list and a watching list. Each setter stores its argument as is, and each getter returns
 * the stored value or reference. Nothing is validated or copied, so lists passed in stay shared
 * with the caller, and any field never set stays null, zero or false. The nested status and info
 * types are inner classes, so each of their instances is tied to an enclosing JoinOk instance.
 */
package com.valvivio.video.bean.socket;

import java.util.ArrayList;
import java.util.List;

public class JoinOk {

    private boolean liveowner;
    private int reconnect;
    /**
     * Kept as an int rather than a boolean, so callers compare it against numbers themselves; it
     * reads 0 until set.
     */
    private int is_guest;
    private String nickname;
    private String name;
    private Video_statusEntity video_status;
    private String userlogo;
    private Video_infoEntity video_info;
    private String logourl;
    private String username;
    /**
     * Declared as the concrete ArrayList, so setComments only accepts that type, unlike
     * watching_list, which takes any List.
     */
    private ArrayList<NewComment> comments;
    private List<WatchingUserEntity> watching_list;

    public void setLiveowner(boolean liveowner) {
        this.liveowner = liveowner;
    }

    /**
     * Stores the caller's list itself, so later changes to it by either side show through
     * getComments.
     */
    public void setComments(ArrayList<NewComment> comments) {
        this.comments = comments;
    }

    public void setReconnect(int reconnect) {
        this.reconnect = reconnect;
    }

    public void setIs_guest(int is_guest) {
        this.is_guest = is_guest;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideo_status(Video_statusEntity video_status) {
        this.video_status = video_status;
    }

    public void setUserlogo(String userlogo) {
        this.userlogo = userlogo;
    }

    public void setVideo_info(Video_infoEntity video_info) {
        this.video_info = video_info;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWatching_list(List<WatchingUserEntity> watching_list) {
        this.watching_list = watching_list;
    }

    public boolean isLiveowner() {
        return liveowner;
    }

    public ArrayList<NewComment> getComments() {
        return comments;
    }

    public int getReconnect() {
        return reconnect;
    }

    public int getIs_guest() {
        return is_guest;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public Video_statusEntity getVideo_status() {
        return video_status;
    }

    public String getUserlogo() {
        return userlogo;
    }

    public Video_infoEntity getVideo_info() {
        return video_info;
    }

    public String getLogourl() {
        return logourl;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the stored reference, which is null until setWatching_list has been called.
     */
    public List<WatchingUserEntity> getWatching_list() {
        return watching_list;
    }

    /**
     * Non-static inner class, so creating one needs an outer instance, as in joinOk.new
     * Video_statusEntity().
     */
    public class Video_statusEntity {

        private int live;
        private int status;

        public void setLive(int live) {
            this.live = live;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getLive() {
            return live;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * Non-static like Video_statusEntity; its four counters start at 0 and city starts at null.
     */
    public class Video_infoEntity {

        private int comment_count;
        private int like_count;
        private int watch_count;
        private int watching_count;
        private String city;

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setWatch_count(int watch_count) {
            this.watch_count = watch_count;
        }

        public void setWatching_count(int watching_count) {
            this.watching_count = watching_count;
        }

        public int getComment_count() {
            return comment_count;
        }

        public int getLike_count() {
            return like_count;
        }

        public String getCity() {
            return city;
        }

        public int getWatch_count() {
            return watch_count;
        }

        public int getWatching_count() {
            return watching_count;
        }
    }

}
