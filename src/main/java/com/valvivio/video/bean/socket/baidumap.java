package com.valvivio.video.bean.socket;

/**
 * 百度坐标转换结果; nothing reads its content.
 */
public class baidumap {
}
