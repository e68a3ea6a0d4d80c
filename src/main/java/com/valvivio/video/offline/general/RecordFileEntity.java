/*
 * Plain data holder for one row of the local-file table. uploadflag takes the OfflineFileDatabase
 * state constants, and uploadcount counts segments marked uploaded.
 */
package com.valvivio.video.offline.general;

public class RecordFileEntity {

	public String title = "";//标题
	public String fileid = ""; //文件固有id 
	public String filename = "";//文件名
	public long filesize = 0;//文件大小
	public String createtime = "";//创建时间
	public int uploadflag = 0;
	public String md5sum = "";
	public int segmentcount = 0;
	public String filepath = "";
	public String thumbpath = "";
	public double gps_latitude = 0.0;//纬度
	public double gps_longitude = 0.0;//经度
	public String address = "";
	public int uploadcount = 0;//已成功上传片段个数
}
