package com.valvivio.video.socket.socketio;

import java.net.URISyntaxException;

/**
 * Makes sockets on the socket.io client (io.socket:socket.io-client).
 */
public class IO {

    /**
     * A new connection to uri, not yet connected. The client does not reconnect by itself: the
     * callers reconnect on error and disconnect. It speaks websocket from the start, so no event
     * is lost while a polling connection upgrades.
     */
    public static Socket socket(String uri) throws URISyntaxException {
        io.socket.client.IO.Options options = new io.socket.client.IO.Options();
        options.forceNew = true;
        options.reconnection = false;
        options.transports = new String[]{"websocket"};
        return new Socket(io.socket.client.IO.socket(uri, options));
    }
}
