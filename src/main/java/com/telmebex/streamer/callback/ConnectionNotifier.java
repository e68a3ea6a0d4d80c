package com.telmebex.streamer.callback;

/**
 * Told of the connection state: RtmpStreamer.NEW_STATE_RECONNECTING, NEW_STATE_RECONNECTED or
 * ERROR_RECONNECT.
 */
public interface ConnectionNotifier {
    void reconnectState(int state);
}
