package com.valvivio.video.socket.emitter;

/**
 * The app's emitter type: the listeners it takes are handed on to the socket.io client.
 */
public class Emitter {

    public interface Listener extends io.socket.emitter.Emitter.Listener {
    }
}
