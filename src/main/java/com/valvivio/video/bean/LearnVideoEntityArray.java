/*
 * Extends BaseEntityArray with one list of LearnVideoEntity items, which stays null until
 * setVideos is called.
 */
package com.valvivio.video.bean;

import java.util.List;

/**
 * 视频 接口集合类 
 */
public class LearnVideoEntityArray extends BaseEntityArray {
	
	private List<LearnVideoEntity> videos;

	public void setVideos(List<LearnVideoEntity> videos) {
		this.videos = videos;
	}

	public List<LearnVideoEntity> getVideos() {
		return videos;
	}
}
