package com.valvivio.video.socket.socketio;

import com.valvivio.video.socket.emitter.Emitter;

import java.util.HashMap;
import java.util.Map;

/**
 * One socket.io connection, handing on to io.socket.client.Socket.
 */
public class Socket extends Emitter {

    private final io.socket.client.Socket mSocket;
    private final Map<Listener, io.socket.emitter.Emitter.Listener> mListeners = new HashMap<>();

    Socket(io.socket.client.Socket socket) {
        mSocket = socket;
    }

    public Emitter on(String event, final Listener listener) {
        io.socket.emitter.Emitter.Listener wrapper = new io.socket.emitter.Emitter.Listener() {
            @Override
            public void call(Object... args) {
                listener.call(args);
            }
        };
        synchronized (mListeners) {
            mListeners.put(listener, wrapper);
        }
        mSocket.on(event, wrapper);
        return this;
    }

    public Emitter off(String event, Listener listener) {
        io.socket.emitter.Emitter.Listener wrapper;
        synchronized (mListeners) {
            wrapper = mListeners.remove(listener);
        }
        if (wrapper != null) {
            mSocket.off(event, wrapper);
        }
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
