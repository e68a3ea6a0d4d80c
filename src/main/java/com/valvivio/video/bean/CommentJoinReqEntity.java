/*
 * Request holder for four id strings used when joining comments. The constructor turns the two
 * numeric ids into strings and keeps them only when they are non-zero.
 */
package com.valvivio.video.bean;

import java.io.Serializable;

/**
 * 评论请求对象 
 */
public class CommentJoinReqEntity implements Serializable {
	private String sid;
	private String vid;
	private String watchid;
	private String live_id;
	
	/**
	 * Zero is treated as absent: watchid 25 becomes "25", watchid 0 leaves the field null.
	 * Negative values are still kept, so -3 becomes "-3".
	 */
	public CommentJoinReqEntity(String sid, String vid, int watchid, int liveid){
		this.sid = sid;
		this.vid = vid;
		if (watchid != 0) {
			this.watchid = "" + watchid;
		}
		if (liveid != 0) {
			this.live_id = "" + liveid;
		}
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSid() {
		return sid;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
	public String getVid() {
		return vid;
	}
	public void setWatchid(String watchid) {
		this.watchid = watchid;
	}
	public String getWatchid() {
		return watchid;
	}
	public void setLive_id(String liveid) {
		this.live_id = liveid;
	}
	public String getLive_id() {
		return live_id;
	}
}
