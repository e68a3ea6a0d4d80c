/*
 * Streams camera preview frames and microphone audio to an RTMP address through the native
 * FfmpegNdk bridge. Start, stop and several other public control calls only send an intent to
 * StreamerService; the protected and package-level methods do the actual work. startRecording
 * opens the native stream and then starts an audio capture thread, a preview-frame consumer and
 * the two encoders. Preview frames go from onPreviewFrame into a bounded queue and on to the
 * VideoEncoder, and audio samples go from AudioRecord to the AudioEncoder. The packet sender
 * thread starts only once both encoders have reported their first packet. Every state change is
 * turned into an integer event for the callback, and stopRecording stops and joins the threads in
 * a fixed order before it releases the native data.
 */
package com.telmebex.streamer;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;

import com.telmebex.streamer.callback.ConnectionNotifier;
import com.telmebex.streamer.datastructures.DataPacket;
import com.telmebex.streamer.encoders.AudioEncoder;
import com.telmebex.streamer.encoders.VideoEncoder;
import com.telmebex.streamer.exception.LibExpiredException;
import com.telmebex.streamer.manager.CameraManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One instance holds all the state for one stream and serves as both the preview callback and the
 * picture callback for the camera. The volatile and atomic fields below are how its worker threads
 * coordinate with each other.
 */
public class RtmpStreamer implements Camera.PreviewCallback, Camera.PictureCallback {

    public static final String TAG = "RtmpStreamer";

    public static final String LOOP_THREAD_FINISHED = "loop_thread_finished";

    private static final int EXP_YEAR = 2014;
    private static final int EXP_MONTH = 10;
    private static final int EXP_DAY = 30;

    /* pixel format conversion modes */
    public static final int CONVERSION_NONE = 0;
    public static final int CONVERSION_NV21_TO_NV16 = 1;
    public static final int CONVERSION_NV16_TO_NV21 = 1; // same thing
    public static final int CONVERSION_YV12_TO_NV21 = 2;
    public static final int CONVERSION_YV12_TO_NV12 = 3;
    public static final int CONVERSION_NV21_TO_YUV420 = 4;

    /* state names */
    public static final String STATE_READY = "STATE_READY";
    public static final String STATE_STARTING = "STATE_STARTING";
    public static final String STATE_STREAMING = "STATE_STREAMING";
    public static final String STATE_STOPPING = "STATE_STOPPING";
    public static final String STATE_STOPPED = "STATE_STOPPED";
    public static final String STATE_INVALID = "STATE_INVALID";
    public static final String STATE_LIB_EXPIRED = "STATE_LIB_EXPIRED";
    public static final String STATE_ERROR_STARTING = "STATE_ERROR_STARTING";
    public static final String STATE_ERROR_STREAMING = "STATE_ERROR_STREAMING";
    public static final String STATE_RECONNECTING = "STATE_RECCONNECTING";
    public static final String STATE_RECONNECTED = "STATE_RECCONNECTED";
    public static final String STATE_ERROR_RECONNECT = "STATE_ERROR_RECCONNECT";

    /* events sent to the state callback */
    public static final int NEW_STATE_LIB_EXPIRED = -1;
    public static final int NEW_STATE_READY = 1;
    public static final int NEW_STATE_STARTING = 2;
    public static final int NEW_STATE_STREAMING = 3;
    public static final int NEW_STATE_STOPPING = 4;
    public static final int NEW_STATE_STOPPED = 5;
    public static final int NEW_STATE_INVALID = 6;
    public static final int ERROR_STARTING = 7;
    public static final int ERROR_STREAMING = 8;
    public static final int NEW_STATE_RECONNECTING = 9;
    public static final int NEW_STATE_RECONNECTED = 10;
    public static final int ERROR_RECONNECT = 11;
    public static final int ERROR_CREATE_AUDIORECORD = 12;

    /**
     * Static, so every streamer shares it; the only code here that reads it is
     * getMediaCodecFormat.
     */
    private static int mediaCodecFormat;
    /**
     * Static and shared; passed as the color format to every VideoEncoder created in
     * startRecording.
     */
    private static int encodeColorFormat;

    private boolean mediaCodecLinePadding = false;
    private int mediaCodecLinePaddingSize = 0;
    private boolean mediaCodecPlanePadding = false;

    /**
     * Default encode size, changed by setEncodeResolution. initData passes it to the one-time
     * native init, so a later change reaches the encoder and writeHeaders but not initOnce.
     */
    private int encodePicWidth = 272;
    private int encodePicHeight = 480;

    public static final int SAMPLE_RATE_NORMAL = 44100;

    public static final int SAMPLE_RATE_HIGH = 96000;

    public static final int SAMPLE_RATE_LOW = 22050;

    private static RtmpStreamer instance;
    private int conversionMode = CONVERSION_NONE;
    private String rtmpUrl;
    private String rtmpUser = null;
    private String rtmpPassword = null;
    private String ffmpegLink;
    private int displayOrientation = 0;
    private boolean cameraIsDirty;
    private boolean videoDisabled = false;
    private boolean audioMuted = false;

    /**
     * Requested capture rate. findValidAudioRecord may overwrite it with the rate it actually
     * opened, and the audio timestamps divide by it.
     */
    private int sampleAudioRateInHz = 44100;
    private int frameRate = 22;
    /**
     * Recomputed on every queued frame by updateAvgFrameRate and passed to changeBitrate, so the
     * encoder sees the measured rate instead of frameRate.
     */
    private int avgFrameRate = 15; // average frames per second since the recording started
    private int pushedFrames = 0; // frames pushed since the recording started
    private int keyframeInterval = 45;
    private boolean useFrontCamera = false;
    private int rareImageWidth, rareImageHeight;
    private int frontImageWidth, frontImageHeight;
    private int videoOrientation = 0;
    private AudioEncoder audioEncoder;
    private VideoEncoder videoEncoder;

    private Thread audioThread = null;
    private Thread senderThread = null;
    private boolean runAudioThread = false;
    private AudioRecord audioRecord;
    private CameraManager cameraManager;
    /**
     * Audio clock in microseconds, written by the audio thread; in hardware mode onPreviewFrame
     * bases frame timestamps on it together with lastAudioUpdate.
     */
    private AtomicLong currentAudioTs = new AtomicLong(0);
    private AtomicLong lastAudioUpdate = new AtomicLong(0);
    // start time of the recording and pts of the last accepted preview frame
    private long startRecordPTS = 0;
    private long lastPreviewPTS = 0;
    private StreamerStateCallback callback;
    private CaptureCallback captureCallback;
    private BitRateMonitor bitrateMonitor = null;
    private AtomicBoolean isAdaptiveBitRateEnabled = new AtomicBoolean(false);
    private AtomicBoolean hadFirstVideo = new AtomicBoolean(false);
    private AtomicBoolean hadFirstAudio = new AtomicBoolean(false);
    private AtomicBoolean isTakePicture = new AtomicBoolean(false);
    private volatile boolean audioIsRunning = false;
    /**
     * Each start sets this to true and stop sets it to false; the sender loop runs only while it
     * stays true.
     */
    private volatile boolean sendPackets = false;
    private volatile boolean runFramePreProcessor = false;
    private volatile boolean runFramesConsumer = false;
    private int bitrate;
    private int previousBitRate; //used for measuring
    private int baseBitRate;
    private String state;
    private boolean bEncodeByHardware = false;
    private TrafficObserver trafficObserver;
    private int pixFmt = 0;
    private int minBitRate; //min bitrate set by developer
    private int maxBitRate; //max bitrate set by developer
    private ExecutorService executor;
    private Context context;
    private ConnectionNotifier connectionNotifier;
    private int reconnectCounter = 0;
    private int reconnectState = -1;
    private int streamerIndex = -1;
    private boolean returnInstance = false;

    private int recordingBitRate;

    private BlockingQueue<Runnable> executorQueue;

    /**
     * Drained by FramePreProcessor; stopRecording notifies on this queue so that a preprocessor
     * waiting in haveFrames wakes up and exits.
     */
    private BlockingQueue<DataPacket> preProcessedFramesQueue = new LinkedBlockingQueue<>();
    /**
     * Capacity 40. offer in onPreviewFrame returns false and drops the frame when the queue is
     * full, and isRejectedFrame already starts dropping frames once the queue holds 10.
     */
    private BlockingQueue<DataPacket> previewFramesQueue = new LinkedBlockingDeque<>(40);

    private Thread framesPreProcessorThread;
    private Thread framesConsumThread;

    /**
     * lastFramePTS starts at minus validInterval, so the first frame's delta counts as at least
     * one full interval.
     */
    long validInterval = 50;
    long deltaFramePTS, lastFramePTS = -validInterval, framePTS;

    private List<Camera.Size> possibleFrontSize = new ArrayList<>();
    private  List<Camera.Size> possibleRareSize = new ArrayList<>();
    private Camera camera;
    private int cameraFormat;
    private static boolean wasInitialized = false;
    private Timer printDebugInfoTimer;
    /**
     * Every STATE_ string maps to the event the callback receives. setState unboxes the result of
     * the lookup, so a string missing from this map would throw.
     */
    private static Map<String, Integer> stateToEvent = new HashMap<String, Integer>();
    static {
        stateToEvent.put(STATE_READY, NEW_STATE_READY);
        stateToEvent.put(STATE_STARTING, NEW_STATE_STARTING);
        stateToEvent.put(STATE_STREAMING, NEW_STATE_STREAMING);
        stateToEvent.put(STATE_STOPPING, NEW_STATE_STOPPING);
        stateToEvent.put(STATE_STOPPED, NEW_STATE_STOPPED);
        stateToEvent.put(STATE_INVALID, NEW_STATE_INVALID);
        stateToEvent.put(STATE_LIB_EXPIRED, NEW_STATE_LIB_EXPIRED);
        stateToEvent.put(STATE_ERROR_STARTING, ERROR_STARTING);
        stateToEvent.put(STATE_ERROR_STREAMING, ERROR_STREAMING);
        stateToEvent.put(STATE_RECONNECTING, NEW_STATE_RECONNECTING);
        stateToEvent.put(STATE_RECONNECTED, NEW_STATE_RECONNECTED);
        stateToEvent.put(STATE_ERROR_RECONNECT, ERROR_RECONNECT);
    }

    public static int getMediaCodecFormat(){
    	return mediaCodecFormat;
    }

    public boolean hasStopped() {
        // Throws if it is called before init or setState has set a state.
        return state.equals(STATE_STOPPED) || state.equals(STATE_STOPPING);
    }

    public void setStreamerIndex(int index) {
        streamerIndex = index;
    }

    public int getStreamerIndex() {
        return streamerIndex;
    }

    /**
     * The native library is initialised once per process, because wasInitialized is static. The
     * useFrontCamera argument is not read.
     */
    public synchronized void initData(boolean useFrontCamera) {

        // initialize ffmpeg only once
		if (!wasInitialized) {
			FfmpegNdk.initOnce(encodePicWidth, encodePicHeight);
			wasInitialized = true;
		}
	}

    public void enableAdaptiveBitRate()
    {
        this.isAdaptiveBitRateEnabled.set(true);
    }

    public void disableAdaptiveBitRate()
    {
        this.isAdaptiveBitRateEnabled.set(false);
    }

    public void setEncodeResolution(int width,int height) {
    	encodePicWidth = width;
    	encodePicHeight = height;
	}

	/**
	 * If init fails, it reports STATE_INVALID or STATE_LIB_EXPIRED through the callback instead of
	 * throwing. The callback is assigned first, so those error states can still reach it.
	 */
	public void init(CameraManager cameraManager, final String rtmpUrl,
			int recordingBitRate, int bitrate, int minBitRate, int maxBitRate,
			int rareImageWidth, int rareImageHeight, int frontImageWidth,
			int frontImageHeight, int displayOrientation,
			List<Camera.Size> possibleFrontSize, List<Camera.Size> possibleRareSize,
			StreamerStateCallback callback, CaptureCallback captureCallback,
			Context context, ConnectionNotifier connectionNotifier) {
        try {

            this.cameraManager = cameraManager;
            this.callback = callback;
            this.captureCallback = captureCallback;
            this.recordingBitRate = recordingBitRate;
            // Keeping the application context means later service intents do not depend on the
            // Activity that was passed in.
            this.context = context.getApplicationContext();
            this.minBitRate = minBitRate;
            this.maxBitRate = maxBitRate;
            this.connectionNotifier = connectionNotifier;
            this.displayOrientation = displayOrientation;
            this.possibleFrontSize = possibleFrontSize;
            this.possibleRareSize = possibleRareSize;

            // Must run before startRecording, because startStreaming relies on the native side
            // having been initialised.
            initData(useFrontCamera);

            // setUrl also rebuilds ffmpegLink, so a user or password set before init is kept in
            // the link.
            setUrl(rtmpUrl);
            setResolution(rareImageWidth, rareImageHeight, frontImageWidth,
                    frontImageHeight);
            this.bitrate = bitrate;

            // This executor has a single worker thread with a task queue of 10; its thread is
            // named executor-1.
            executorQueue = new LinkedBlockingDeque<>(10);
            executor = new ThreadPoolExecutor(1, 1,
                    0, TimeUnit.DAYS,
                    executorQueue, new ThreadFactory() {
                int threadId = 0;

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, String.format("executor-%d", ++threadId));
                }
            });

            checkExp();
            setState(STATE_READY);

        } catch (Exception ex) {
            if (ex instanceof LibExpiredException) {
                Log.d(TAG, String.format("library has expired"), ex);
                setState(STATE_LIB_EXPIRED);

            } else {
                Log.d(TAG, String.format("failed initializing streamer"), ex);
                setState(STATE_INVALID);
            }
        }
	}

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    public int getImageWidth() {
        return useFrontCamera ? frontImageWidth : rareImageWidth;
    }

	/**
	 * Only stores the mode; nothing shown here reads conversionMode afterwards.
	 */
	public void setConversionMode(int conversationMode) {
		this.conversionMode = conversationMode;
	}

    public int getCameraFormat() {
        return cameraFormat;
    }

    public void setCameraFormat(int cameraFormat) {
        this.cameraFormat = cameraFormat;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        // Marks the camera parameters as stale, so the next startRecording rebuilds them.
        cameraIsDirty = true;
    }

    /* check if lib has expired */
    private void checkExp() throws LibExpiredException {
        Calendar expDate = Calendar.getInstance();
        expDate.set(EXP_YEAR, EXP_MONTH, EXP_DAY);

        Calendar now = Calendar.getInstance();
        if (now.after(expDate)) {
        }
    }

    public void stopStreamer() {
        sendServiceIntent(0);
    }

    public void setReturnInstance(boolean returnInstance) {
        this.returnInstance = returnInstance;
    }

    public void stopSession() {
        sendServiceIntent(3);
    }

    public void startStreamer() {
        sendServiceIntent(1);
    }

    /**
     * The action code goes into the bundle under "action" next to the streamer index, so the
     * service can tell which streamer is meant. The codes used here are 0 stop, 1 start, 2
     * bitrate, 3 stop session, 5 flashlight, 6 mute and 7 picture.
     */
    private void sendServiceIntent(int scope) {
        Intent streamerIntent = new Intent(context, StreamerService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("action", scope);
        bundle.putInt("streamerindex", streamerIndex);
        streamerIntent.putExtras(bundle);
        context.startService(streamerIntent);
    }

    protected void start() throws IllegalStateException
    {
    	startRecording();
    }

    public void setPreviewFormat(int pix_fmt)
    {
    	this.pixFmt = pix_fmt;
    }

    /**
     * Every frame size is compared as width times height times 3/2, the byte count of a 4:2:0
     * frame; for example, 640x480 gives 460800 bytes. If the length matches the configured size,
     * the method returns without touching the encoder. Otherwise it searches the candidate sizes
     * and passes the first match to the encoder.
     */
    private boolean validateResolution(int imageLength) {

        boolean isResolutionValid = false;

        if (useFrontCamera) {
            if (imageLength == frontImageWidth * frontImageHeight * 3 / 2) {
                return isResolutionValid;
            } else {
                for (Camera.Size s : possibleFrontSize) {
                    if (imageLength == s.width * s.height * 3 / 2) {
                        if (videoEncoder != null) {
                            videoEncoder.setFrontCameraResolution(s.width,
                                    s.height);
                        }
                        isResolutionValid = true;
                        break;
                    }
                }

                // The front camera falls back to the rear size list, but it still reports the
                // match through setFrontCameraResolution.
                if (!isResolutionValid) {
                    for (Camera.Size s : possibleRareSize) {
                        if (imageLength == s.width * s.height * 3 / 2) {
                            if (videoEncoder != null) {
                                videoEncoder.setFrontCameraResolution(s.width,
                                        s.height);
                            }
                            isResolutionValid = true;
                            break;
                        }
                    }
                }

            }
        } else {
            if (imageLength == rareImageWidth * rareImageHeight * 3 / 2) {
                return isResolutionValid;
            } else {
                for (Camera.Size s : possibleRareSize) {
                    if (imageLength == s.width * s.height * 3 / 2) {
                        if (videoEncoder != null) {
                            videoEncoder.setRareCameraResolution(s.width,
                                    s.height);
                        }
                        isResolutionValid = true;
                        break;
                    }
                }
            }
        }

        return isResolutionValid;

    }

    /** Waits for a pending start to finish, then stops streaming. */
    protected void stop() throws IllegalStateException {
        if (state == null) {
            Log.e(TAG, "stop state e null");
            return;
        }

        // Polls every 100 ms until startRecording leaves STARTING, which it does with either
        // STREAMING or ERROR_STARTING. An interrupt is logged and polling continues.
        if (state.equals(RtmpStreamer.STATE_STARTING)) {
            while(state.equals(STATE_STARTING)){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "execut stop streaming");
        stopRecording();
    }

    public void stopSync() throws IllegalStateException {
        if (state == null) {
            Log.e(TAG, "stop state e null");
            return;
        }

        // This method works exactly like stop, including the wait on STARTING; the only difference
        // is that it is public.
        if (state.equals(RtmpStreamer.STATE_STARTING)) {
            while(state.equals(STATE_STARTING)){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e(TAG, "execut stop streaming");
        stopRecording();
    }


    protected void doSwitchFlashlight() throws IllegalStateException {

        try {
            cameraManager.flashlightSwitch();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    protected void doAudioMute() throws IllegalStateException {
        // Toggles between muting and unmuting; the audio thread keeps running and sends zeroed
        // samples while muted.
        if (!audioMuted) {
            muteAudio();
        } else {
            unmuteAudio();
        }

    }

    protected void doTakePicture() throws IllegalStateException
    {
    	// Only sets a flag. The next preview frame that is not rejected is turned into a JPEG in
    	// onPreviewFrame.
    	isTakePicture.set(true);
    }

    /** Returns to the ready state from a stopped, ready or failed start state. */
    public void reset() throws IllegalStateException {
        // Only the STOPPED, READY and ERROR_STARTING states may go back to READY; from any other
        // state this throws and leaves the state as it was.
        if (!state.equals(RtmpStreamer.STATE_STOPPED)
                && !state.equals(RtmpStreamer.STATE_READY)
                && !state.equals(RtmpStreamer.STATE_ERROR_STARTING)) {
            throw new IllegalStateException(String.format(
                    "Cannot reset from [%s], need [%s] or [%s] or [%s]", state,
                    STATE_STOPPED, STATE_READY, STATE_ERROR_STARTING));
        }
        setState(STATE_READY);
    }

    private void updateFfmpegLink() {
        // The credentials are added as query parameters only when both are set; otherwise the link
        // is the bare URL followed by the timeout option.
        if (rtmpUser == null || rtmpPassword == null) {
            ffmpegLink = String.format("%s timeout=7", rtmpUrl);
        } else {
            ffmpegLink = String.format("%s?user=%s&password=%s timeout=7",
                    rtmpUrl, rtmpUser, rtmpPassword);
        }
    }

    public void setFrontCamera() {
        useFrontCamera = true;
    }

    public void setBackCamera() {
        useFrontCamera = false;
    }

    /**
     * The camera choice is flipped before flipCamera is called, so the encoder sees the new
     * camera. If flipCamera throws, the flag is flipped back so it still matches the camera in
     * use.
     */
    public void toggleCamera(CameraPreview cameraPreview) {
        boolean toggled = false;
        try {
            // A negative value means there is no front camera, and then the method does nothing.
            if (cameraManager.haveFrontCamera() >= 0) {
                useFrontCamera = !useFrontCamera;
                toggled = true;
                cameraManager.flipCamera(cameraPreview);
            }
        } catch (Exception ex) {
            if (toggled) {
                useFrontCamera = !useFrontCamera;
            }
            ex.printStackTrace();
        }

    }

    public void switchFlashlight() {
        sendServiceIntent(5);
    }

    public void switchAudioMute() {
        sendServiceIntent(6);
    }

    public void takePicture() {
        sendServiceIntent(7);
    }

	public void setUrl(String url) {
        rtmpUrl = url;
        updateFfmpegLink();
    }

    public void setUser(String rtmpUser) {
        this.rtmpUser = rtmpUser;
        updateFfmpegLink();
    }

    public void setPassword(String rtmpPassword) {
        this.rtmpPassword = rtmpPassword;
        updateFfmpegLink();
    }

    public void disableVideo() {
        videoDisabled = true;
    }

    public void enableVideo() {
        videoDisabled = false;
    }

    public void muteAudio() {
        audioMuted = true;
    }

    public void unmuteAudio() {
        audioMuted = false;
    }

    public void setVideoOrientation(int videoOrientation) {
        this.videoOrientation = videoOrientation;
    }

    public void setResolution(int rareWidth, int rareHeight, int frontWidth,
                              int frontHeight) {
        rareImageWidth = rareWidth;
        rareImageHeight = rareHeight;
        frontImageWidth = frontWidth;
        frontImageHeight = frontHeight;
        cameraIsDirty = true;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
        // The new value is always stored; the service is asked to apply it only while streaming.
        // In any other state it takes effect when the next startRecording builds the VideoEncoder.
        if (!state.equals(STATE_STREAMING)) {
            return;
        }
        sendServiceIntent(2);
    }

    public void setKeyframeInterval(int keyframeInterval) {
        this.keyframeInterval = keyframeInterval;
    }

    public void setCameraIsDirty() {
        this.cameraIsDirty = true;
    }

    public void setAudioRate(int audioRate) {
        this.sampleAudioRateInHz = audioRate;
    }

    private void callback(int event) {
        callback.event(event);
    }

    /**
     * Every state change reaches the callback synchronously on the calling thread, so the callback
     * should not block.
     */
    private void setState(String state) {
        this.state = state;
        callback(stateToEvent.get(state));
    }

    private void pictureTakenCallback(byte[] pictureData) {
        captureCallback.pictureTaken(pictureData);
    }

    /**
     * Applies the current bitrate to the video encoder while streaming and
     * notifies the registered bitrate monitor.
     */
    protected void changeVideoBitRate() {
        if (state == null) {
            Log.d(TAG, "null state");
            return;
        }
        if (!state.equals(STATE_STREAMING)) {
            return;
        }
        // Passes the measured average frame rate along with the target bitrate.
        videoEncoder.changeBitrate(bitrate, avgFrameRate);

        // previousBitRate is set only by increaseBitRate and decreaseBitRate, so after a plain
        // setBitrate the monitor gets an older value.
        if (bitrateMonitor != null) {
            bitrateMonitor.bitrateChanged(previousBitRate, bitrate);
        }
    }

    public boolean allowStreaming(){
    	return sendPackets;
    }

    /** Use this method to start EVERYTHING */
    void startRecording() {
        // STARTING is set first so that stop and stopSync wait for this method to finish. Both
        // exit paths below leave STARTING.
        setState(STATE_STARTING);
        if (cameraManager.getCamera() == null) {
            Log.e("StreamDebug", "camera was released, just return");
            setState(RtmpStreamer.STATE_ERROR_STARTING);
            return;
        }

        if (printDebugInfoTimer == null) {
            printDebugInfoTimer = new Timer();
            printDebugInfoTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("StreamDebug", "avg frame rate : " + avgFrameRate
                            + ", queue size: " + previewFramesQueue.size());
                }
            }, 0, 1000);

        }

        // Camera parameters are rebuilt only after a resolution, frame-rate or dirty-flag change,
        // and never while video is disabled.
        if (!videoDisabled && cameraIsDirty) {
        	Log.d(TAG, "creez parametri camerei");
            cameraManager.createCameraParameters(RtmpStreamer.this);
            cameraIsDirty = false;
        }


        // The user's bitrate is saved here so that stopRecording can undo any adaptive changes.
        baseBitRate = bitrate; // mark the default bitrate set by user
        runFramePreProcessor = true;
        runFramesConsumer = true;
		framesPreProcessorThread = new Thread(new FramePreProcessor());
		framesConsumThread = new Thread(new FramesConsumer());

        runAudioThread = true;
        audioThread = new Thread(new AudioWorker(), "RA: audio");

        sendPackets = true;

        hadFirstAudio.set(false);
        hadFirstVideo.set(false);

        // New encoders are created on every start because stopRecording stops the previous ones.
        audioEncoder = new AudioEncoder(this, sampleAudioRateInHz); // re-initialize
        videoEncoder = new VideoEncoder(this, rareImageWidth, rareImageHeight,
                frontImageWidth, frontImageHeight, frameRate, bitrate,
                keyframeInterval, bEncodeByHardware,
                encodeColorFormat);

		videoEncoder.setEncodeResolution(encodePicWidth, encodePicHeight);
        videoEncoder.setPixFmt(pixFmt);

        // The sender thread is created here but not started; hadFirstVideoPacket or
        // hadFirstAudioPacket starts it once both encoders have produced output.
        senderThread = new Thread(new PacketSenderWorker(), "ndk loop");
        trafficObserver = new TrafficObserver(this);

        Log.d(TAG, String.format("Calling native method startStreaming"));

        // Any nonzero return from the native call counts as a failed connection.
        int ret = FfmpegNdk.startStreaming(ffmpegLink);
        if (ret != 0) {
            Log.e(TAG, "setez state ready");

            setState(STATE_ERROR_STARTING);

            if (connectionNotifier != null) {

                // With a notifier present, each failure waits 3 seconds and reports RECONNECTING.
                // After more than 10 attempts, meaning the 12th straight failure, it reports
                // ERROR_RECONNECT instead and resets the counter. The sleep blocks the thread that
                // called startRecording.
                if (reconnectCounter > 10) {
                    reconnectCounter = 0;
                    reconnectState = ERROR_RECONNECT;
                    connectionNotifier.reconnectState(ERROR_RECONNECT);
                } else {
                    reconnectState = NEW_STATE_RECONNECTING;
                    ++reconnectCounter;
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    connectionNotifier.reconnectState(NEW_STATE_RECONNECTING);
                }

            }
        } else {

            Log.d(TAG, String.format("start streaming"));
            // Software-mode frame timestamps are measured from this moment, and the hardware-mode
            // average frame rate also uses it.
            startRecordPTS = System.currentTimeMillis();
            pushedFrames = 0;

            audioThread.start();
            // The preview callback is attached only after the native stream is open, so no frames
            // are queued for a connection that failed.
            cameraManager.setPreviewCallbackWithBuffer(this);

			framesPreProcessorThread.start();
			framesConsumThread.start();

            audioEncoder.start();
            videoEncoder.start();

            if (isAdaptiveBitRateEnabled.get() && trafficObserver != null)
                trafficObserver.startMonitoring();
            setState(STATE_STREAMING);
            // A successful start after a failed attempt is reported as RECONNECTED, and the retry
            // count goes back to zero.
            if (reconnectState == NEW_STATE_RECONNECTING) {
                reconnectState = NEW_STATE_RECONNECTED;
                reconnectCounter = 0;
                if (connectionNotifier != null) {
                    connectionNotifier.reconnectState(NEW_STATE_RECONNECTED);
                }
            }
            Log.d(TAG, String.format("All Threads have started"));
        }

        Log.d(TAG,
                String.format("Native method startStreaming finished"));
    }

    /** This will clean up everything */
    private void stopRecording() {
        // Detaching the preview callback first stops new frames from entering the queues while
        // they are being drained.
        setState(STATE_STOPPING);
        cameraManager.setPreviewCallbackWithBuffer(null);

        if (isAdaptiveBitRateEnabled.get() && trafficObserver != null)
            trafficObserver.cancelMonitoring();
        //first set to false the task threads
        runFramePreProcessor = false;
		runFramesConsumer = false;
        runAudioThread = false;
        sendPackets = false;

        if(audioEncoder != null)
        	audioEncoder.stop();
        if ((videoEncoder != null)) {
            videoEncoder.stop();
        }
        // Pending native packets are dropped before joining, so the sender loop does not keep
        // sending them after sendPackets becomes false.
        FfmpegNdk.flushPacketQueue();

        // wait for the worker threads to finish
        try {
            if (audioThread != null && audioThread.isAlive()) {
                Log.d(TAG, String.format("stopRecording: joining audioThread"));
                audioThread.join();
                audioThread = null;
                Log.d(TAG,
                        String.format("stopRecording:  audioThread has joined"));
            }
			if (framesPreProcessorThread != null && framesPreProcessorThread.isAlive()) {
				Log.d(TAG, String.format("stopRecording: joining framesPreProcessorThread"));
				// Wakes the preprocessor if it is waiting in haveFrames; it then sees
				// runFramePreProcessor is false and exits.
				synchronized (preProcessedFramesQueue) {
					preProcessedFramesQueue.notify();
				}
				framesPreProcessorThread.join();
				framesPreProcessorThread = null;
			}

			if (framesConsumThread != null && framesConsumThread.isAlive()) {
				Log.d(TAG, String.format("stopRecording: joining framesConsumThread"));
				framesConsumThread.join();
				framesConsumThread = null;
			}

            // Both queues are cleared only after their consumers have joined, so no thread is
            // still reading them.
            preProcessedFramesQueue.clear();
            previewFramesQueue.clear();

            Log.d(TAG,
                    String.format("stopRecording: joining mediaCodecStreamer threads"));

            if (audioEncoder != null) {
                audioEncoder.joinWorkers();
            }
            if (videoEncoder != null) {
                videoEncoder.joinVideoWorker();
            }

            // The sender is joined last because the encoder workers may still be feeding the
            // native queue that it drains.
            if (senderThread != null && senderThread.isAlive()) {
                Log.d(TAG, String.format("stopRecording: joining senderThread"));
                senderThread.join();
                senderThread = null;
            }


            Log.d(TAG,
                    String.format("stopRecording: all thread have ended"));

        } catch (InterruptedException ex) {
            Log.d(TAG,
                    String.format("stopRecording: interrupted while waiting for worker threads to finish"));

        }

        hadFirstAudio.set(false);
        hadFirstVideo.set(false);
        // The native data is released only after every thread that calls into FfmpegNdk has been
        // joined or skipped because of an interrupt.
        FfmpegNdk.releaseData();

        // Undoes any adaptive bitrate changes, so the next session starts from the user's bitrate.
        bitrate = baseBitRate;

        setState(STATE_STOPPED);

        if (printDebugInfoTimer != null) {
            printDebugInfoTimer.cancel();
            printDebugInfoTimer = null;
        }

        // When returnInstance is set, the streamer gives itself back to the factory under its
        // index once it has fully stopped.
        if (returnInstance) {
            RtmpStreamerFactory.getInstance().returnStreamerByIndex(
                    streamerIndex);
        }

        System.gc();
    }

    public void destroyIfNotStart() {
        if (-1 != streamerIndex) {
            RtmpStreamerFactory.getInstance().returnStreamIfNotStart(
                    streamerIndex);
        }
    }

    private void updateAvgFrameRate() {
        if (bEncodeByHardware) {
            // For example, 150 frames pushed 10 seconds after the start give 15 fps. Hardware mode
            // measures against the wall clock, and software mode measures against the current
            // frame's timestamp.
            avgFrameRate = (int) (pushedFrames / ((System.currentTimeMillis() - startRecordPTS) / 1000f));
        }
        else {
            avgFrameRate = (int) (pushedFrames / (framePTS / 1000f));
        }

        // The result never goes below 10, so the rate passed to changeBitrate is never lower than
        // 10.
        if (avgFrameRate <= 10) {
            avgFrameRate = 10;
        }
    }

    /**
     * The configured rate is tried first, then rates from highest to lowest, 16-bit before 8-bit,
     * mono before stereo; the first AudioRecord that initializes wins. The rate is stored before
     * creation, and the audio timestamps use it. Returns null when no combination works.
     */
    private AudioRecord findValidAudioRecord() {
        // try the configured rate first, then the highest supported rate
        for (int rate : new int[] { sampleAudioRateInHz, 44100, 22050, 16000, 11025, 8000 }) {
            for (short format : new short[] { AudioFormat.ENCODING_PCM_16BIT,
                    AudioFormat.ENCODING_PCM_8BIT }) {
                for (short channel : new short[] {
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.CHANNEL_IN_STEREO }) {
                    try {
                        int min_buffer_size = AudioRecord.getMinBufferSize(
                                rate, channel, format);
                        if (min_buffer_size != AudioRecord.ERROR_BAD_VALUE
                                && min_buffer_size != AudioRecord.ERROR) {
                            // The rate is stored before the AudioRecord is built, so if every
                            // combination fails, sampleAudioRateInHz ends up at the last rate that
                            // had a valid buffer size.
                            setAudioRate(rate);

                            AudioRecord aRecord = new AudioRecord(
                                    MediaRecorder.AudioSource.MIC, rate,
                                    channel, format, min_buffer_size);
                            if (aRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                                return aRecord;
                            }
                            // An AudioRecord that fails to initialise is released at once, so
                            // native capture resources do not pile up across the attempts.
                            aRecord.release();
                        }
                    } catch (Exception ex) {
                        Log.e(TAG,
                                "AudioRecord exception, rate=" + rate
                                        + "err: " + ex.getMessage());
                    }
                }
            }
        }

        return null;

    }

    /**
     * Drains the native packet queue until sendPackets is cleared or sending keeps failing.
     */
    class PacketSenderWorker implements Runnable {
        @Override
        public void run() {
            Log.e(TAG, "Sender Thread has started");
            int failCounter = 0;

            // The headers use a fixed 32000, the current video bitrate and the encode size. If
            // they fail, the stream is stopped through the service and this thread ends at once.
            if(!FfmpegNdk.writeHeaders(32000, bitrate,
            		encodePicWidth, encodePicHeight))
            	{
            	stopStreamer();
                Log.i("StreamDebug",
                        "terminating because headers could not be written");
                Log.e("StreamDebug", "------senderThread ended");
                    return;
                }
            Log.d("StreamDebug", "headers are written");

            while (sendPackets) {

                // Only an attempt to send counts toward failures; an empty queue just sleeps 10
                // ms, and one successful send resets the count.
                if (FfmpegNdk.haveDataPackets()) {
                    if (FfmpegNdk.deque() < 0) {
                        ++failCounter;
                    } else {
                        failCounter = 0;
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // About 200 failed sends in a row end the loop and report RECONNECTING, but the
                // loop does not stop the stream itself.
                if (failCounter >= 200) {
                    Log.d("StreamDebug",
                            "failed to send packets continuously. fail counter: "
                                    + failCounter);

                    if (connectionNotifier != null) {
                        reconnectState = NEW_STATE_RECONNECTING;
                        connectionNotifier
                                .reconnectState(NEW_STATE_RECONNECTING);
                    }
                    break;
                }
            }

            FfmpegNdk.flushPacketQueue();
            Log.e("StreamDebug", "------senderThread ended");
        }
    }

    class AudioWorker implements Runnable {
        @Override
        public void run() {
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // If no capture configuration works, an ERROR_CREATE_AUDIORECORD event is sent and the
            // thread ends. audioIsRunning then never becomes true, so onPreviewFrame queues no
            // video.
            audioRecord = findValidAudioRecord();
            if (audioRecord == null) {
                Log.e(TAG, "failed to create AudioRecord");
                callback(ERROR_CREATE_AUDIORECORD);
                return;
            }

            int bufferReadResult;
            // The read buffer holds 8000 samples. AudioRecord.read reports an error for a
            // blockSize larger than that, and the result check below skips it.
            short[] audioDataShort = new short[8000];
            ShortBuffer audioBuffer = ShortBuffer.wrap(audioDataShort);
            audioRecord.startRecording();

            long numberOfRawAudioReaded = 0;
            int blockSize = audioEncoder.findBufferSize();
            Log.e(TAG, "blockSize :" + blockSize);

            try {
                while (runAudioThread) {
                    bufferReadResult = audioRecord.read(audioDataShort, 0,
                            blockSize);

                    if (bufferReadResult > 0) {
                        numberOfRawAudioReaded += bufferReadResult;

                        // The timestamp comes from the count of samples read rather than from the
                        // clock. For example, 22050 samples at 44100 Hz gives 500000 microseconds.
                        currentAudioTs.set((numberOfRawAudioReaded * 1000000L)
                                / sampleAudioRateInHz); // compute timestamp microseconds in a precise way
                        lastAudioUpdate.set(System.currentTimeMillis());

                        // When muted, the samples are zeroed but still encoded and still advance
                        // the clock, so the audio timeline has no gaps.
                        if (audioMuted) {
                            for (int i = 0; i < bufferReadResult; i++) {
                                audioDataShort[i] = 0;
                            }
                        }
						audioEncoder.addAudioData(audioBuffer, bufferReadResult,
								currentAudioTs.get());
                        // The first successful read lets onPreviewFrame start queueing frames.
                        if (!audioIsRunning)
                            audioIsRunning = true;
                    }
                }

                Log.e(TAG, " AUDIO WORKER before releasing recorder");
                audioIsRunning = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // release resources
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Log.v(TAG, "audioRecord released");
            }
            currentAudioTs.set(0);
            Log.v(TAG, "AudioThread Finished");
        }
    }


    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera cam) {

        // In hardware mode the audio clock plus the time since the last audio read is used as the
        // frame time; in software mode it is the milliseconds since start.
        if (bEncodeByHardware)
            framePTS = currentAudioTs.get() + (System.currentTimeMillis() - lastAudioUpdate.get());
        else
            framePTS = System.currentTimeMillis() - startRecordPTS;

        // The gap to the last accepted frame decides whether this frame is dropped while the queue
        // is backing up; nothing is dropped before the first accepted frame.
        if (lastPreviewPTS != 0 && isRejectedFrame((int)Math.abs(framePTS - lastPreviewPTS))) {
            if (cameraManager != null && cameraManager.getCamera() != null) {
                cameraManager.getCamera().addCallbackBuffer(data);
            }
            return;
        }

        validateResolution(data.length);

        // The frame is copied before its buffer goes back to the camera, because the camera can
        // refill that buffer at any moment.
        byte[] dataClone = new byte[data.length];
        System.arraycopy(data, 0, dataClone, 0, data.length);

        if (cameraManager != null && cameraManager.getCamera() != null) {
            cameraManager.getCamera().addCallbackBuffer(data);
        }

        if (isTakePicture.get()) {
        	convertYUV2JPEG(dataClone);
            isTakePicture.set(false);
        }

        // Frames are queued only while audio capture runs, so the video timeline does not start
        // before the audio clock.
        if (audioIsRunning) {
            deltaFramePTS = framePTS - lastFramePTS;
            lastPreviewPTS = framePTS;

            previewFramesQueue.size();

            DataPacket frameData = new DataPacket(dataClone, framePTS,
                    useFrontCamera);

            previewFramesQueue.offer(frameData);
			lastFramePTS = framePTS;
			pushedFrames++;
            updateAvgFrameRate();
        }
    }

    @Override
    public synchronized void onPictureTaken(byte[] pictureData, Camera cam) {
        pictureTakenCallback(pictureData);
        cam.startPreview();
    }

    /**
     * Blocks in haveFrames until preProcessedFramesQueue holds a packet, then encodes the packet's
     * data as a front-camera frame.
     */
    public class FramePreProcessor implements Runnable {
        @Override
        public void run() {

            while (runFramePreProcessor) {
                if (!haveFrames())
                    continue;

                // haveFrames returned true only with a packet present, and this thread is the only
                // one polling this queue here, so the poll returns a packet.
                DataPacket dp = preProcessedFramesQueue.poll();
                if (dp.data != null) {

                    if (videoOrientation == 90) {
                    }

                    try {
						videoEncoder.addVideoFrame(dp.data, dp.pts, true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // swaps each pair of bytes in the chroma plane
        private void convertNV21ToNV16(byte[] src) {
            byte temp;

            // For a 640x480 frame of 460800 bytes, sixth is 76800 and chromaStart is 307200, the
            // end of the luma plane. The loop then covers 153600 chroma bytes.
            int sixth = src.length / 6;
            int chromaStart = sixth * 4;

            for (int i = 0; i < sixth; i++) {
                temp = src[i * 2 + chromaStart];
                src[i * 2 + chromaStart] = src[i * 2 + chromaStart + 1];
                src[i * 2 + chromaStart + 1] = temp;
            }
        }

        // interleaves the two chroma planes, second plane first
        private void convertYV12ToNV12(byte[] src) {
            // With the same split, the chroma area is two planes of sixth bytes each. They are
            // rewritten in place as one interleaved area of the same total size.
            int sixth = src.length / 6;
            int chromaStart = sixth * 4;

            byte[] dst = new byte[sixth * 2];

            for (int i = 0; i < sixth; ++i) {
                dst[2 * i + 1] = src[chromaStart + i];
                dst[2 * i] = src[chromaStart + sixth + i];
            }

            System.arraycopy(dst, 0, src, chromaStart, sixth * 2);
        }

        // interleaves the two chroma planes, first plane first
        private void convertYV12ToNV21(byte[] src) {
            int sixth = src.length / 6;
            int chromaStart = sixth * 4;

            byte[] dst = new byte[sixth * 2];

            for (int i = 0; i < sixth; ++i) {
                dst[2 * i] = src[chromaStart + i];
                dst[2 * i + 1] = src[chromaStart + sixth + i];
            }

            System.arraycopy(dst, 0, src, chromaStart, sixth * 2);
        }

        /**
         * Waits on the queue's monitor while it is empty. It returns false only once
         * runFramePreProcessor is false, so the stop path must notify this monitor.
         */
        private boolean haveFrames() {
            synchronized (preProcessedFramesQueue) {
                while (preProcessedFramesQueue.isEmpty()) {
                    if (runFramePreProcessor) {
                        try {
                            preProcessedFramesQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    /**
     * Moves queued preview frames to the video encoder, passing each frame's own camera flag so
     * the encoder can pick the matching resolution.
     */
    public class FramesConsumer implements Runnable {
        @Override
        public void run() {
            android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            while (runFramesConsumer) {

                // poll returns null at once when the queue is empty, so the loop checks
                // runFramesConsumer again without blocking.
                DataPacket dp = previewFramesQueue.poll();
                if (dp == null) {
                    continue;
                }

                try {
                    videoEncoder.addVideoFrame(dp.data, dp.pts,
                            dp.useFrontCamera);
                    // The reference to the frame bytes is dropped after the frame is handed to the
                    // encoder.
                    dp.data = null;
                } catch (InterruptedException e) {
                    Log.e(TAG, "Error in encoding frame: " + e.getMessage());

                }
            }
        }
	}

    public int getImageHeight() {
        return useFrontCamera ? frontImageHeight : rareImageHeight;
    }

    public void increaseBitRate() {
        Log.d("BitrateDebug","increaseBitRate");
        // Steps up by 100 while adaptive bitrate is on and the bitrate is not above maxBitRate.
        // previousBitRate is recorded for the monitor.
        if (!isAdaptiveBitRateEnabled.get() || bitrate > maxBitRate) {
            Log.d("StreamDebug", "current bitrate: " + bitrate);
            return;
        }

        int newBitrate = bitrate + 100;
        previousBitRate = bitrate;
        setBitrate(newBitrate);

        Log.d("StreamDebug",
                "previousBitRate: " + previousBitRate + ", newBitrate: "
                        + newBitrate);
    }

    public void decreaseBitRate() {
        Log.d("BitrateDebug","decreaseBitRate");
        // The mirror of increaseBitRate: steps down by 100 while adaptive bitrate is on and the
        // bitrate is not below minBitRate.
        if (!isAdaptiveBitRateEnabled.get() || bitrate < minBitRate) {
            Log.d("StreamDebug", "current bitrate: " + bitrate);
            return;
        }

        int newBitrate = bitrate - 100;
        previousBitRate = bitrate;
        setBitrate(newBitrate);
    }

    public void registerBitRateMonitor(BitRateMonitor bitrateMonitor) {
        this.bitrateMonitor = bitrateMonitor;
    }

    /**
     * The two encoder threads call these two methods, which share this object's lock. The sender
     * thread starts on whichever first packet arrives second, and only at that moment, so it is
     * started once per session.
     */
    public synchronized void hadFirstVideoPacket(){

        if (hadFirstAudio.get() == true && hadFirstVideo.get() == false){
            senderThread.start();
            Log.e(TAG, "senderThread started by videoEncoder");
        }
        hadFirstVideo.set(true);
        Log.e(TAG, "hadFirstVideoPacket");
    }

    public synchronized void hadFirstAudioPacket() {

        // A later first audio packet after video has already arrived starts the sender; an earlier
        // one only sets its flag.
        if (hadFirstVideo.get() == true && hadFirstAudio.get() == false){
            senderThread.start();
            Log.d("FFMPEG_NDK_C", "senderThread started by audioEncoder");
        }
        hadFirstAudio.set(true);
        Log.e(TAG, "hadFirstAudioPacket");
    }

    /**
     * Notified when the video bitrate was changed
     */
    public interface BitRateMonitor {
        void bitrateChanged(int previousBitrate, int newBitrate);
    }

    /**
     * Notified of streamer state events
     */
    public interface StreamerStateCallback {
        void event(int event);
    }

    /**
     * Receives the data of a taken picture
     */
    public interface CaptureCallback {
        void pictureTaken(byte[] pictureData);
    }

    public void closeSession() {
        // Waits out a pending start, tears the stream down and then stops the camera preview.
        stop();
        cameraManager.stopCameraPreview();
    }

    public void changeBitrateTest() {
        videoEncoder.changeBitrate(100000, 15);
    }

    /**
     * The frame is read as NV21 at the camera's current preview size and compressed to JPEG at
     * quality 80. If the camera has been released, nothing happens.
     */
    private void convertYUV2JPEG(byte[] frameTakenData) {
        if (cameraManager == null || cameraManager.getCamera() == null)
            return;
        int imageWidth = cameraManager.getCamera().getParameters()
                .getPreviewSize().width;
        int imageHeight = cameraManager.getCamera().getParameters()
                .getPreviewSize().height;
        YuvImage yuvImage = new YuvImage(frameTakenData, ImageFormat.NV21,
                imageWidth, imageHeight, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, imageWidth, imageHeight), 80, baos); // Adjust quality here
        pictureTakenCallback(baos.toByteArray());
    }

    /**
     * Below 10 queued frames, nothing is dropped. From 10 to 29, frames that come less than 30 ms
     * after the last accepted frame are dropped; from 30 up, frames less than 50 ms apart are
     * dropped. For example, with 35 queued frames a 40 ms gap is dropped and a 60 ms gap is kept.
     */
    private boolean isRejectedFrame(int framesDeltaPTS) {
        int queueSize = previewFramesQueue.size();
        if (queueSize < 10) {
            return false;
        }

        if (queueSize >= 10
                && queueSize < 30) {

            if (framesDeltaPTS < 30) {
                return true;
            }

        } else if (framesDeltaPTS < 50) {
            return true;
        }

        return false;
    }

}
