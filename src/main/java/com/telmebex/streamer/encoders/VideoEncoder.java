/*
 * Camera frames queued by addVideoFrame wait in a five-slot queue, and a worker thread passes each
 * one to FfmpegNdk.scaleAndRotateFrame with the encode size and a rotation. start has to follow
 * setEncodeResolution, because it initialises the native H.264 encoder with that size and sizes
 * the output buffer from it. Before starting the worker, start also reads the SPS/PPS header and
 * registers it as video probe data. The source size and rotation are chosen for each frame from
 * the camera side the frame came from and the streamer's current display orientation.
 */
package com.telmebex.streamer.encoders;

import android.util.Log;

import com.telmebex.streamer.FfmpegNdk;
import com.telmebex.streamer.RtmpStreamer;
import com.telmebex.streamer.datastructures.DataPacket;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Software H.264 path: frames are scaled, rotated and encoded by the native library
 * (scaleAndRotateFrame), which queues the packets that the sender thread sends.
 */
public class VideoEncoder {
    private static final String TAG = "VideoEncoder";

    private final RtmpStreamer streamer;
    /**
     * Source sizes of the front and rear cameras. The worker reads them for every frame, so the
     * setters take effect from the next frame on.
     */
    private int rareWidth, rareHeight, frontWidth, frontHeight;
    private final int frameRate;
    private int bitrate;
    private final int keyFrameInterval;
    private int encodeWidth, encodeHeight;
    /**
     * Capacity is five, so put blocks the producer while five frames are waiting.
     */
    private final BlockingQueue<DataPacket> frameQueue = new ArrayBlockingQueue<>(5);
    private volatile boolean running;
    private Thread worker;

    /**
     * The encode size is not set here: encodeWidth and encodeHeight stay 0 until
     * setEncodeResolution is called.
     */
    public VideoEncoder(RtmpStreamer streamer, int rareWidth, int rareHeight, int frontWidth,
                        int frontHeight, int frameRate, int bitrate, int keyFrameInterval,
                        boolean encodeByHardware, int encodeColorFormat) {
        this.streamer = streamer;
        this.rareWidth = rareWidth;
        this.rareHeight = rareHeight;
        this.frontWidth = frontWidth;
        this.frontHeight = frontHeight;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.keyFrameInterval = keyFrameInterval;
    }

    public void setEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    /** Frames reach the native scaler as NV21 whatever the preview format. */
    public void setPixFmt(int pixFmt) {
    }

    public void setFrontCameraResolution(int width, int height) {
        frontWidth = width;
        frontHeight = height;
    }

    public void setRareCameraResolution(int width, int height) {
        rareWidth = width;
        rareHeight = height;
    }

    public void start() {
        FfmpegNdk.initH264Encoder(encodeWidth, encodeHeight, 0, keyFrameInterval, frameRate);
        // The native call fills this buffer and returns the byte count written, which is passed on
        // so that only those bytes count as the header.
        byte[] spsPps = new byte[256];
        int size = FfmpegNdk.getSPSandPPS(spsPps);
        FfmpegNdk.setVideoProbeDataRawBuffer(spsPps, encodeWidth, encodeHeight, frameRate, bitrate, size);
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                encodeLoop();
            }
        }, "video encoder");
        worker.start();
    }

    /**
     * Returns at once if not running. Otherwise it blocks the calling camera thread while the
     * queue is full.
     */
    public void addVideoFrame(byte[] data, long pts, boolean useFrontCamera) throws InterruptedException {
        if (!running) {
            return;
        }
        frameQueue.put(new DataPacket(data, pts, useFrontCamera));
    }

    private void encodeLoop() {
        boolean first = true;
        // One output buffer is reused for every frame and sized for 4:2:0 data, so 1280x720 needs
        // 1382400 bytes.
        byte[] out = new byte[encodeWidth * encodeHeight * 3 / 2];
        while (running) {
            DataPacket frame;
            try {
                // The timed poll lets the loop check running at least every 20 ms.
                frame = frameQueue.poll(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (frame == null) {
                continue;
            }
            boolean front = frame.useFrontCamera;
            int width = front ? frontWidth : rareWidth;
            int height = front ? frontHeight : rareHeight;
            int orientation = streamer.getDisplayOrientation();
            // The front camera is rotated the opposite way. With orientation 90, the front camera
            // gets 270 and the rear camera gets 90. The % 360 maps 0 to 0 rather than 360.
            int rotation = front ? (360 - orientation) % 360 : orientation;
            // The row stride equals the width for both the source and the destination, so rows are
            // treated as unpadded.
            int size = FfmpegNdk.scaleAndRotateFrame(frame.data, width, height, width, out,
                    encodeWidth, encodeHeight, encodeWidth, rotation, frame.pts);
            // hadFirstVideoPacket fires once, on the first call that returns a positive size.
            if (size > 0 && first) {
                first = false;
                streamer.hadFirstVideoPacket();
            }
        }
        Log.d(TAG, "video encoder stopped");
    }

    /**
     * Stores the new bitrate and passes it to the native encoder together with the unchanged
     * key-frame interval.
     */
    public void changeBitrate(int bitrate, int frameRate) {
        this.bitrate = bitrate;
        FfmpegNdk.updateVideoBitrate(bitrate, keyFrameInterval);
    }

    public void stop() {
        running = false;
    }

    /**
     * Joins first and then clears, so frames still queued are never encoded by a later start.
     */
    public void joinVideoWorker() throws InterruptedException {
        if (worker != null) {
            worker.join();
            worker = null;
        }
        frameQueue.clear();
    }
}
