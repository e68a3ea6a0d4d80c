package com.telmebex.streamer;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Static entry points into the native encoding and streaming libraries loaded below.
 */
public class FfmpegNdk
{
	private static final String TAG = "FFMPEG_NDK_JAVA";
	private static boolean wasInitialized = false;

	static
	{
		Log.d(TAG, String.format("loading ffmpegndk library"));
		try
		{

			// Dependencies load before the libraries linked against them, with ffmpegndk last.
			// Older Android linkers do not resolve an app library's dependencies, so reordering
			// can make a load fail.
			System.loadLibrary("rtmp-1");
			System.loadLibrary("openh264");
			System.loadLibrary("avutil-54");
			System.loadLibrary("swresample-1");
			System.loadLibrary("swscale-3");
			System.loadLibrary("avcodec-56");
			System.loadLibrary("avformat-56");
			System.loadLibrary("ffmpegndk");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(TAG, String.format("failed loading ffmpegndk: %s", e));
		}
	}

	//NOTE only the first call runs the native init, subsequent calls to initOnce have no effect
	public synchronized static void initOnce(final int encodePicWidth, final int encodePicHeight)
	{
		// Synchronized, so concurrent callers run the native init once. The flag is set only after
		// init returns, so if init throws the next call tries again. Sizes passed on later calls
		// are ignored.
		if (!wasInitialized)
		{
			init(encodePicWidth, encodePicHeight);
			wasInitialized = true;
		}
	}

	/**
	 * Calling init directly bypasses the once-only flag.
	 */
	public native static void init(final int encodePicWidth, final int encodePicHeight);
	public native static int initH264Encoder(final int inputWidth, final int inputHeight, final int inputDelay, final int keyFrameInterval, final int frameRate);
	public native static int getSPSandPPS(byte[] ppSpsBuffer);
	public native static int updateVideoBitrate(final int newBitrate,final int newKeyFrameInterval);
	public native static int incTimeout(final int newTimeout);
	public native static boolean writeHeaders(final int frameWidth, final int frameHeight, final int frameRate, final int videoBitRate);
	public native static int startStreaming(final String streamURLName);
	public native static void setVideoProbeData(final ByteBuffer extra, final int frameWidth, final int frameHeight, final int frameRate, final int videoBitRate, final int extraDataSize);
	public native static void setAudioProbeData(final ByteBuffer extra, final int channelCount, final int audioBitRate, final int sampleRate);
	public native static void setVideoProbeDataRawBuffer(final byte[] extra, final int frameWidth, final int frameHeight, final int frameRate, final int videoBitRate, final int extraDataSize);
	public native static void enqueuePacket(final ByteBuffer frame, final int frameLength, final int isVideo, final int addNaluStartCode, final long timestamp);
	public native static void enqueuePacketRawBuffer(final byte[] frame, final int frameLength, final int isVideo, final int addNaluStartCode, final long timestamp);
	public native static void releaseData();
	public native static int deque();
	public native static int readFrameCounter();
	public native static void incFrameCounter();
	public native static boolean haveDataPackets();
	public native static void flushPacketQueue();
	public native static void changeDropLimit(final int newLimit);
	public native static int scaleAndRotateFrame(byte[] inputData, int inputWidth, int inputHeight, int inputLineSize, byte[] outputData, int outputWidth, int outputHeight, int outputLineSize, int rotation, long timestamp);
	public native static int scaleAndRotateFrameOnly(byte[] inputData, int inputWidth, int inputHeight, int inputLineSize, byte[] outputData, int outputWidth, int outputHeight, int outputLineSize, int rotation);
	public native static int testVideo(int runTimeInSeconds);
	public native static void enqueueTestPacket(final ByteBuffer frame, final int frameSize, final int isVideo, final int addNaluStartCode);
	public native static int cleanupAfterTest(final int frameCounter);
	public native static int getTestFrame(byte[] buffer, final int frameSize);
	public native static int getTestU(int buffer);
	public native static int getTestV(int buffer);

}
