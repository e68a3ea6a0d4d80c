/*
 * Holds a user list and a group list, each with its own count field. Counts and lists are set
 * separately, so nothing here keeps user_list_count equal to user_list.size(), and both lists stay
 * null until they are set.
 */
package com.valvivio.video.bean;

import java.util.List;

/**
 * 道路监控信息列表
 * 
 */
public class RoadMonitorGroupArray {

	/**
	 * Stored exactly as given; with no setter calls it reads 0 even if a list is later assigned.
	 */
	private int user_list_count;
	
	private List<RoadMonitorUserEntity> user_list;
	
	private int group_list_count;
	
	private List<RoadMonitorGroupEntity> group_list;

	public int getUser_list_count() {
		return user_list_count;
	}

	public void setUser_list_count(int user_list_count) {
		this.user_list_count = user_list_count;
	}

	public List<RoadMonitorUserEntity> getUser_list() {
		return user_list;
	}

	public void setUser_list(List<RoadMonitorUserEntity> user_list) {
		this.user_list = user_list;
	}

	public int getGroup_list_count() {
		return group_list_count;
	}

	public void setGroup_list_count(int group_list_count) {
		this.group_list_count = group_list_count;
	}

	public List<RoadMonitorGroupEntity> getGroup_list() {
		return group_list;
	}

	public void setGroup_list(List<RoadMonitorGroupEntity> group_list) {
		this.group_list = group_list;
	}
	
}
