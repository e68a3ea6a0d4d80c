package com.valvivio.video.bean;

/**
 * 消息分组列表 (messagegrouplist); nothing reads its items.
 */
public class NewMessageEntityArray extends BaseEntityArray {
}
