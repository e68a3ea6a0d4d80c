/*
 * Listener contract that receives a single integer message code.
 */
package com.valvivio.video.carlive.live;

public interface LiveCallBack {
    void onMessageCallback(int message);
}
