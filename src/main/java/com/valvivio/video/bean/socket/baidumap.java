package com.valvivio.video.bean.socket;

/**
 * 百度坐标转换结果
 */
public class baidumap {

    private int error;
    private String x;
    private String y;
}
