/*
 * Holds one live notice or history row, built from three groups of fields. The notice group covers
 * the id, title, subscription flag and count, and remarks. The broadcaster group covers names,
 * avatar URL, the verification flag, signature and share URL. The timing group covers the start
 * time as text and as a long, the living flag, thumbnail and video id, and a pinned flag sits
 * beside these. Flags are plain ints checked against the class constants, and no method validates
 * or converts any value.
 */
package com.valvivio.video.bean;

/**
 * 直播历史
 * 
 */
public class LiveNoticeEntity {
	
	/**
	 * Values for the subscribe field: 1 means subscribed and 0 means not; any other int matches
	 * neither constant.
	 */
	public static final int SUBSCRIBED = 1;
	
	public static final int UN_SUBSCRIBED = 0;
	
	/**
	 * The value of living that marks an active broadcast. There is no constant for not living, so
	 * an equality test against IS_LIVING treats every other value, including the default 0, as not
	 * live.
	 */
	public static final int IS_LIVING = 1;
	
	// -------- 通知相关 start -----------
	
	private String nid;
	
	private String desc; // 标题
	
	private int subscribe; // 是否订阅
	
	private int subscribe_count; // 订阅人数
	
	private String remarks; // 备注
	
	// -------- 通知相关 end ------------
	
	
	// -------- 主播相关 start ----------
	private String live_id;
	
	private String title; // 主播填写的标题
	
	private String name; // 昵称
	
	private String logourl; // 头像地址
	
	private int vip; // 加V认证
	
	private String signature; // 签名
	
	private String nickname; // 主播备注后的名字
	
	private String share_url;
	
	// -------- 主播相关 end ------------
	
	
	// -------- 直播时间相关 start ----------
	private String share_thumb_url;
	
	/**
	 * Kept alongside the text live_start_time; the two are set separately, and nothing checks that
	 * they describe the same moment.
	 */
	private long live_start_time_span;
	
	private String live_start_time;
	
	/**
	 * Compare against IS_LIVING; a row whose living flag was never set reads 0.
	 */
	private int living;
	
	private String thumb;
	
	private String vid;
	
	// -------- 直播时间相关 end ------------

	// 是否置顶
	private int pinned;
	
	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * pinned is an int flag that defaults to 0; no constant here gives its other values.
	 */
	public int getPinned() {
		return pinned;
	}

	public void setPinned(int pinned) {
		this.pinned = pinned;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Accepts any int; nothing limits it to SUBSCRIBED or UN_SUBSCRIBED.
	 */
	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	/**
	 * Independent of setSubscribe: changing the subscribe flag does not change this count, so the
	 * two are updated separately.
	 */
	public void setSubscribe_count(int subscribe_count) {
		this.subscribe_count = subscribe_count;
	}

	public void setLive_start_time(String live_start_time) {
		this.live_start_time = live_start_time;
	}

	public void setLiving(int living) {
		this.living = living;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setLive_start_time_span(long live_start_time_span) {
		this.live_start_time_span = live_start_time_span;
	}

	public void setShare_thumb_url(String share_thumb_url) {
		this.share_thumb_url = share_thumb_url;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public int getSubscribe() {
		return subscribe;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getNid() {
		return nid;
	}

	public int getSubscribe_count() {
		return subscribe_count;
	}

	public String getLive_start_time() {
		return live_start_time;
	}

	public int getLiving() {
		return living;
	}

	public String getVid() {
		return vid;
	}

	public String getThumb() {
		return thumb;
	}

	public long getLive_start_time_span() {
		return live_start_time_span;
	}

	public String getShare_thumb_url() {
		return share_thumb_url;
	}

	/**
	 * Unlike LiveInfoEntity, live_id here is a String, so it is compared as text, not as a number.
	 */
	public String getLive_id() {
		return live_id;
	}

	public void setLive_id(String live_id) {
		this.live_id = live_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public int getVip() {
		return vip;
	}

	/**
	 * Any int is accepted, and it defaults to 0 when never set.
	 */
	public void setVip(int vip) {
		this.vip = vip;
	}
	
}
