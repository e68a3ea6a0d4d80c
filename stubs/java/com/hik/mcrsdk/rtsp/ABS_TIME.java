// Stand-in for the Hikvision media client SDK (com.hik.mcrsdk.rtsp.ABS_TIME): an absolute time of
// recorded video; the app only declares fields of this type.
package com.hik.mcrsdk.rtsp;

public class ABS_TIME {
}
