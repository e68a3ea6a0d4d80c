/*
 * Audio blocks queued by addAudioData are drained by one worker thread, which passes each block to
 * FfmpegNdk.enqueuePacketRawBuffer with isVideo 0 and the block's timestamp. start registers the
 * audio probe data and then launches the worker. stop only clears the running flag. joinWorkers
 * waits for the worker to exit and then drops any blocks that were not sent. The streamer is told
 * once, after the first block has been handed to the native side.
 */
package com.telmebex.streamer.encoders;

import android.util.Log;

import com.telmebex.streamer.FfmpegNdk;
import com.telmebex.streamer.RtmpStreamer;
import com.telmebex.streamer.datastructures.DataPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands 16-bit mono PCM blocks, as little-endian bytes, to the native muxer (isVideo 0), which
 * sends them as linear PCM audio.
 */
public class AudioEncoder {
    private static final String TAG = "AudioEncoder";
    /**
     * findBufferSize reports this fixed count of samples per block.
     */
    private static final int BLOCK_SAMPLES = 1024;

    private final RtmpStreamer streamer;
    private final int sampleRate;
    private final BlockingQueue<DataPacket> blocks = new LinkedBlockingQueue<>();
    private volatile boolean running;
    private Thread worker;

    public AudioEncoder(RtmpStreamer streamer, int sampleRate) {
        this.streamer = streamer;
        this.sampleRate = sampleRate;
    }

    public int findBufferSize() {
        return BLOCK_SAMPLES;
    }

    public void start() {
        // The third argument is the PCM bit rate at 16 bits per mono sample, so 44100 Hz gives
        // 705600. The probe data itself is an empty direct buffer.
        FfmpegNdk.setAudioProbeData(ByteBuffer.allocateDirect(0), 1, sampleRate * 16, sampleRate);
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean first = true;
                while (running) {
                    try {
                        // The 20 ms timeout makes the loop check running again at least that
                        // often, so stop ends the worker even when no audio arrives.
                        DataPacket block = blocks.poll(20, TimeUnit.MILLISECONDS);
                        if (block == null) {
                            continue;
                        }
                        FfmpegNdk.enqueuePacketRawBuffer(block.data, block.data.length, 0, 0, block.pts);
                    } catch (InterruptedException e) {
                        break;
                    }
                    // Checked only after a block was enqueued, because a timed-out poll continues
                    // before reaching this point, so hadFirstAudioPacket means real audio reached
                    // the native side.
                    if (first) {
                        first = false;
                        streamer.hadFirstAudioPacket();
                    }
                }
                Log.d(TAG, "audio encoder stopped");
            }
        }, "audio encoder");
        worker.start();
    }

    public void addAudioData(ShortBuffer pcm, int samples, long timestampUs) {
        // Blocks offered before start or after stop are dropped.
        if (!running) {
            return;
        }
        // Each sample takes two bytes, so 1024 samples make a 2048-byte block. The absolute get(i)
        // reads from index 0 and leaves the position of pcm as it was.
        ByteBuffer bytes = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            bytes.putShort(pcm.get(i));
        }
        // The queue is unbounded, so add never blocks the capture thread.
        blocks.add(new DataPacket(bytes.array(), timestampUs, false));
    }

    public void stop() {
        // The worker sees the flag within about one 20 ms poll and exits.
        running = false;
    }

    public void joinWorkers() throws InterruptedException {
        if (worker != null) {
            worker.join();
            worker = null;
        }
        // Cleared after the join, so nothing queued is left over for a later start.
        blocks.clear();
    }
}
