/*
 * Plain holder for one device record: string ids, a display name, username and password strings,
 * download settings, an online flag and GPS coordinates. Every method only reads or writes one
 * field, and nothing checks ranges or formats, so a latitude outside -90..90 is stored as given.
 * Unset numbers read as 0 and unset strings as null.
 */
package com.valvivio.video.bean;

/**
 * 海康设备
 * 
 */
public class HkDeviceEntity {

	/**
	 * The device is identified by this string, and there is also a separate numeric id field; the
	 * class keeps the two unrelated.
	 */
	private String device_id;
	
	private String group_id;
	
	private String displayname;
	
	private String hkpassword;
	
	private String hkusername;
	
	/**
	 * downloadtime is kept as text, while downloadlength is an int; the code fixes no unit or
	 * format for either.
	 */
	private String downloadtime;
	
	/**
	 * Numeric id, independent of device_id; it stays 0 until setId runs.
	 */
	private long id;
	
	// 是否在线
	private int online;
	
	// 自动下载设备开关
	private int autodownload;
	
	/**
	 * Stored as given with no unit or lower bound; it defaults to 0.
	 */
	private int downloadlength;
	
	/**
	 * 海康纬度
	 */
	private double gps_latitude;
	
	/**
	 * 海康经度
	 */
	private double gps_longitude;

	public String getDevice_id() {
		return device_id;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getDisplayname() {
		return displayname;
	}

	public void setDisplayname(String displayname) {
		this.displayname = displayname;
	}

	public String getHkpassword() {
		return hkpassword;
	}

	public void setHkpassword(String hkpassword) {
		this.hkpassword = hkpassword;
	}

	public String getHkusername() {
		return hkusername;
	}

	public void setHkusername(String hkusername) {
		this.hkusername = hkusername;
	}

	public String getDownloadtime() {
		return downloadtime;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setDownloadtime(String downloadtime) {
		this.downloadtime = downloadtime;
	}

	/**
	 * online is an int rather than a boolean, so callers compare numbers; an object that was never
	 * set reads as 0.
	 */
	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getAutodownload() {
		return autodownload;
	}

	public void setAutodownload(int autodownload) {
		this.autodownload = autodownload;
	}

	public int getDownloadlength() {
		return downloadlength;
	}

	public void setDownloadlength(int downloadlength) {
		this.downloadlength = downloadlength;
	}

	public double getGps_latitude() {
		return gps_latitude;
	}

	public void setGps_latitude(double gps_latitude) {
		this.gps_latitude = gps_latitude;
	}

	public double getGps_longitude() {
		return gps_longitude;
	}

	public void setGps_longitude(double gps_longitude) {
		this.gps_longitude = gps_longitude;
	}
	
}
