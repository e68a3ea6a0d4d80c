/*
 * Holds one call record between a calling and a called user so it can be passed between Android
 * components as a Parcelable. writeToParcel writes all eleven fields in a fixed order, and the
 * Parcel constructor reads them back in that same order. CREATOR calls that constructor when the
 * platform rebuilds an instance. Every other member is a plain getter or setter, and no value is
 * checked or derived.
 */
package com.valvivio.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 最近通话的实体类<br>
 * 
 */
public class CallEntity implements Parcelable {

	/**
	 * Record identifier, written first and read first when parcelled; it stays 0 when the no-arg
	 * constructor is used and setId is never called.
	 */
	private long id;
	
	// 主动通话人的id 
	private String call_userid;
	
	// 主叫的名字
	private String call_username;
	
	// 主叫的头像地址
	private String call_logourl;
	
	// 被叫的头像地址
	private String called_logourl;
	
	public String getCall_logourl() {
		return call_logourl;
	}

	public void setCall_logourl(String call_logourl) {
		this.call_logourl = call_logourl;
	}

	public String getCalled_logourl() {
		return called_logourl;
	}

	public void setCalled_logourl(String called_logourl) {
		this.called_logourl = called_logourl;
	}

	public String getCall_username() {
		return call_username;
	}

	public void setCall_username(String call_username) {
		this.call_username = call_username;
	}

	// 被动通话人的id
	private String called_userid; 
	
	// 通话类型
	private int type; 
	
	/**
	 * Plain int that defaults to 0; this class defines no constants for its values and accepts any
	 * number.
	 */
	private int status;
	
	/**
	 * Start and end times are kept as strings, so nothing here parses them, checks their format or
	 * checks that endtime follows starttime.
	 */
	private String starttime;
	
	private String endtime;
	
	// 被叫的昵称
	private String called_username;
	
	/**
	 * Sets only the two user ids, the type and the id; names, logo URLs, status and times stay
	 * null or 0 until their setters run.
	 */
	public CallEntity(String call_userid, String called_userid, int type, long id) {
		super();
		this.id = id;
		this.call_userid = call_userid;
		this.called_userid = called_userid;
		this.type = type;
	}

	public String getCall_userid() {
		return call_userid;
	}

	public void setCall_userid(String call_userid) {
		this.call_userid = call_userid;
	}

	public String getCalled_userid() {
		return called_userid;
	}

	public void setCalled_userid(String called_userid) {
		this.called_userid = called_userid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	
	public String getCalled_username() {
		return called_username;
	}

	public void setCalled_username(String called_username) {
		this.called_username = called_username;
	}

	/**
	 * Leaves every field at its default: null for strings and 0 for id, type and status.
	 */
	public CallEntity() {
		super();
	}

	/**
	 * Returns 0 because the parcel carries no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the parcel layout and must match the reads in
		// CallEntity(Parcel) one for one. Moving writeInt(type) ahead of the strings without
		// moving the matching read would shift every later value into the wrong field. Null
		// strings are written as null.
		dest.writeLong(this.id);
		dest.writeString(this.call_userid);
		dest.writeString(this.call_username);
		dest.writeString(this.call_logourl);
		dest.writeString(this.called_logourl);
		dest.writeString(this.called_userid);
		dest.writeString(this.called_username);
		dest.writeInt(this.status);
		dest.writeString(this.starttime);
		dest.writeString(this.endtime);
		dest.writeInt(this.type);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a new field must be added at
	 * the same position in both methods.
	 */
	protected CallEntity(Parcel in) {
		this.id = in.readLong();
		this.call_userid = in.readString();
		this.call_username = in.readString();
		this.call_logourl = in.readString();
		this.called_logourl = in.readString();
		this.called_userid = in.readString();
		this.called_username = in.readString();
		this.status = in.readInt();
		this.starttime = in.readString();
		this.endtime = in.readString();
		this.type = in.readInt();
	}

	/**
	 * Platform hook that rebuilds instances from a Parcel; newArray only allocates an array of the
	 * given size with every slot null.
	 */
	public static final Parcelable.Creator<CallEntity> CREATOR = new Parcelable.Creator<CallEntity>() {
		@Override
		public CallEntity createFromParcel(Parcel source) {
			return new CallEntity(source);
		}

		@Override
		public CallEntity[] newArray(int size) {
			return new CallEntity[size];
		}
	};

}
