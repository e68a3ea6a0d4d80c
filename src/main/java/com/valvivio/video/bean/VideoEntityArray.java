/*
 * One page of videos: a list of VideoEntity beside what BaseEntityArray holds.
 */
package com.valvivio.video.bean;

import java.util.List;

public class VideoEntityArray extends BaseEntityArray {

    private List<VideoEntity> videos;

    public List<VideoEntity> getVideos() {
        return videos;
    }
}
