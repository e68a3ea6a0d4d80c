/*
 * Listener contract that receives a numeric message code with an untyped payload object.
 */
package com.valvivio.video.carlive.callbacks;

public interface MsgCallback {
    void onMsg(int nMessage, Object msgInfo);
}
