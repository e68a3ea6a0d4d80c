/*
 * Holds one group record: name, email, phone, logo URL, its own id, a parent_group_id string, and
 * int counts for users, live, online and offline. The class has no logic. Each count is set on its
 * own, and nothing checks that online_count plus offline_count equals user_count or that the
 * counts are non-negative.
 */
package com.valvivio.video.bean;

/**
 * 道路监控分组实体类 
 * 
 */
public class RoadMonitorGroupEntity {

	private String group_name;
	
	private String group_email;
	
	private int user_count;
	
	private String group_id;
	
	private String group_phone;
	
	/**
	 * Held as a plain string; this class neither resolves it to another group nor stops it from
	 * equalling group_id.
	 */
	private String parent_group_id;
	
	private String group_logo_url;
	
	/**
	 * The counts here are ints that default to 0, while the similar RoadMonitorGroupEntity1 keeps
	 * user_count as a String.
	 */
	private int live_count;
	
	/**
	 * online_count and offline_count have separate setters, so one can change without the other.
	 */
	private int online_count;
	
	private int offline_count;

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setGroup_email(String group_email) {
		this.group_email = group_email;
	}

	public void setUser_count(int user_count) {
		this.user_count = user_count;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setGroup_phone(String group_phone) {
		this.group_phone = group_phone;
	}

	public void setParent_group_id(String parent_group_id) {
		this.parent_group_id = parent_group_id;
	}

	public void setGroup_logo_url(String group_logo_url) {
		this.group_logo_url = group_logo_url;
	}

	public String getGroup_name() {
		return group_name;
	}

	public String getGroup_email() {
		return group_email;
	}

	public int getUser_count() {
		return user_count;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getGroup_phone() {
		return group_phone;
	}

	public String getParent_group_id() {
		return parent_group_id;
	}

	public String getGroup_logo_url() {
		return group_logo_url;
	}
	
	public int getLive_count() {
		return live_count;
	}

	public void setLive_count(int live_count) {
		this.live_count = live_count;
	}
	
	public int getOnline_count() {
		return online_count;
	}

	public void setOnline_count(int online_count) {
		this.online_count = online_count;
	}

	public int getOffline_count() {
		return offline_count;
	}

	public void setOffline_count(int offline_count) {
		this.offline_count = offline_count;
	}
	
}
