/*
 * Holds the values for a started live session: numeric live id, video id, stream URL, cover upload
 * URL, chat server IP and port, a token and a share URL. The class has no logic. Each getter
 * returns its field, which stays null, or 0 for live_id, until the matching setter is called.
 */
package com.valvivio.video.bean;

/**
 * 开始直播
 * 
 */
public class LiveInfoEntity {

	/**
	 *  直播ID
	 */
	private int live_id;
	
	/**
	 *  视频id 
	 */
	private String vid;
	
	/**
	 *  直播地址 
	 */
	private String live_url;
	
	/*
	 * 封面上传地址
	 */
	private String upload_thumb_url;
		
	// 聊天服务器IP
	private String chat_server_ip;
	
	// 聊天服务器端口
	private String chat_server_port;
	
	// 新浪微博token
	private String weibo_access_token;
	
	// 分享地址
	private String share_url;

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getWeibo_access_token() {
		return weibo_access_token;
	}

	public void setWeibo_access_token(String weibo_access_token) {
		this.weibo_access_token = weibo_access_token;
	}

	/**
	 * The chat server address and port are both strings, so any numeric use of the port needs a
	 * parse, and a null or non-numeric value has to be handled by the caller.
	 */
	public void setChat_server_ip(String chat_server_ip) {
		this.chat_server_ip = chat_server_ip;
	}

	public void setUpload_thumb_url(String upload_thumb_url) {
		this.upload_thumb_url = upload_thumb_url;
	}

	public void setChat_server_port(String chat_server_port) {
		this.chat_server_port = chat_server_port;
	}

	public void setLive_url(String live_url) {
		this.live_url = live_url;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	/**
	 * live_id is an int here, while LiveNoticeEntity keeps its live_id as a String, so moving the
	 * id between them goes through text conversion.
	 */
	public void setLive_id(int live_id) {
		this.live_id = live_id;
	}

	public String getChat_server_ip() {
		return chat_server_ip;
	}

	public String getUpload_thumb_url() {
		return upload_thumb_url;
	}

	public String getChat_server_port() {
		return chat_server_port;
	}

	public String getLive_url() {
		return live_url;
	}

	public String getVid() {
		return vid;
	}

	/**
	 * Returns 0 if setLive_id was never called.
	 */
	public int getLive_id() {
		return live_id;
	}
	
}
