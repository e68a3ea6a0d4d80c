package com.telmebex.streamer;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads the native frame counter every 850 ms and changes the bitrate after three consecutive
 * readings on one side of the threshold.
 */
public class TrafficObserver {

	private final static String TAG = "TrafficObserver";
    private static TrafficObserver instance = null;
	private AtomicInteger threshold;
	private int offset;
	private Timer timer;
	private TimerTask timerTask;
	private final long SAMPLING_RATE = 850;
	private int increasingCounter = 0;
	private int decreasingCounter = 0;
	private AtomicBoolean hasBeenStarted = new AtomicBoolean(false);

    private RtmpStreamer streamer = null;

    public TrafficObserver(RtmpStreamer streamer){
        super();
        this.streamer = streamer;
    }

    /**
     * Keeps the streamer from the first call; later arguments are ignored.
     */
    public static TrafficObserver getInstance(RtmpStreamer streamer){
        if(instance == null){
            instance = new TrafficObserver(streamer);
        }
        return instance;
    }
	
	public void startMonitoring(){
		// With threshold 1 and offset 0, a reading of 1 counts toward an increase only.
		threshold = new AtomicInteger(1);
		offset = 0;
		increasingCounter = 0;
		decreasingCounter = 0;
		
		// Each start creates a new Timer, and cancelMonitoring cancels only the latest.
		timer = new Timer();
		timerTask = new TimerTask(){
			boolean isTagged = false;
			@Override
			public void run() {
				getPacketStatus();
			}
		};
		
		if(timer != null && timerTask != null){ 
			timer.schedule(timerTask, 0, SAMPLING_RATE);				
		    hasBeenStarted.set(true);
		}
	}
	
	public void cancelMonitoring(){
		if(hasBeenStarted.get()){
			timer.cancel();
		}
	}
	
	private void getPacketStatus(){
		int counter = FfmpegNdk.readFrameCounter();
		Log.d(TAG, "counter: " + counter);
		// For example, readings 0, 1, 0 over about 2.55 s call increaseBitRate once and reset the
		// count.
		if(counter <= threshold.get()){
			increasingCounter++; 
		}else{
			increasingCounter = 0;
		}

		if(counter > threshold.get() + offset){
			decreasingCounter++;
		}else{
			decreasingCounter = 0;
		}

		if(increasingCounter == 3){
            if(this.streamer != null){
                this.streamer.increaseBitRate();
            }
            increasingCounter = 0;
		}

        if(decreasingCounter == 3){
            if(this.streamer != null){
                this.streamer.decreaseBitRate();
            }
            decreasingCounter = 0;
        }
	}
	
	public void increaseThreshold(){
        if(hasBeenStarted.get()){
        }
	}
	
	/**
	 * Valid only after startMonitoring has set the threshold.
	 */
	public int getTreshHold(){
		return this.threshold.get(); 
	}
}
