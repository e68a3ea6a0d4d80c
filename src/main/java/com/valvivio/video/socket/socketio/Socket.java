package com.valvivio.video.socket.socketio;

import com.valvivio.video.socket.emitter.Emitter;

/**
 * One socket.io connection, handing on to io.socket.client.Socket.
 */
public class Socket extends Emitter {

    private final io.socket.client.Socket mSocket;

    Socket(io.socket.client.Socket socket) {
        mSocket = socket;
    }

    public Emitter on(String event, Listener listener) {
        mSocket.on(event, listener);
        return this;
    }

    public Emitter off(String event, Listener listener) {
        mSocket.off(event, listener);
        return this;
    }

    public Socket connect() {
        mSocket.connect();
        return this;
    }

    public Socket disconnect() {
        mSocket.disconnect();
        return this;
    }

    public boolean connected() {
        return mSocket.connected();
    }

    /**
     * Sent at once when connected, else as soon as the connection is made.
     */
    public Emitter emit(String event, Object... args) {
        mSocket.emit(event, args);
        return this;
    }

    /**
     * Sends event with json like emit, adding whether this follows a lost connection (a rejoin),
     * so that the server can answer with its reconnect flag.
     */
    public Emitter emits(String event, boolean reconnect, String json) {
        mSocket.emit(event, json, reconnect);
        return this;
    }
}
