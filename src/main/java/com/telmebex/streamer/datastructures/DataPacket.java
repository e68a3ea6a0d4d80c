package com.telmebex.streamer.datastructures;

/** A preview frame on its way to the video encoder. */
public class DataPacket {
    public byte[] data;
    public long pts;
    public boolean useFrontCamera;

    public DataPacket(byte[] data, long pts, boolean useFrontCamera) {
        this.data = data;
        this.pts = pts;
        this.useFrontCamera = useFrontCamera;
    }
}
