/*
 * Extends BaseEntityArray with a package-private list of LiveNoticeEntity records, reached through
 * getNotices and setNotices; the list stays null until it is set.
 */
package com.valvivio.video.bean;

import java.util.List;

/**
 * 直播历史 接口集合
 * 
 */
public class LiveInfoEntityArray extends BaseEntityArray {
	
	List<LiveNoticeEntity> notices;

	public List<LiveNoticeEntity> getNotices() {
		return notices;
	}

	public void setNotices(List<LiveNoticeEntity> notices) {
		this.notices = notices;
	}
	
	
}
