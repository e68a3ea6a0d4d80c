/*
 * Three counters of a video (watches, comments and likes) with getters only; each stays 0 until
 * filled.
 */
package com.valvivio.video.bean.socket;

public class InfoUpdate {

    private int watch_count;
    private int comment_count;
    private int like_count;

    public int getWatch_count() {
        return watch_count;
    }

    public int getComment_count() {
        return comment_count;
    }

    public int getLike_count() {
        return like_count;
    }
}
