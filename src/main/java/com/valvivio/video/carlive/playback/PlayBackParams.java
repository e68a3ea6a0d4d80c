/*
 * Carries one playback request's inputs as public fields: the time range, the target surface, the
 * stream URL and the device credentials.
 */
package com.valvivio.video.carlive.playback;

import android.view.SurfaceView;

import com.hik.mcrsdk.rtsp.ABS_TIME;

/** 回放参数域
 *
 *
 */
public class PlayBackParams
{
    public ABS_TIME startTime;/**<开始时间*/
    public ABS_TIME endTime; /**<结束时间*/
    public SurfaceView surfaceView; /**<视频显示区域*/
    public String url;   /**<播放URL*/
    public String name; /**<设备名称*/
    public String passwrod; /**<设备密码*/
}
