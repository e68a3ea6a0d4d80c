package com.telmebex.streamer;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Runs streamer actions on the IntentService worker thread, one intent at a time.
 */
public class StreamerService extends IntentService {

	private final static String TAG = "StreamerService";
	
	public StreamerService() {
		super("StreamerService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle= intent.getExtras();
		// Bundle.getInt returns 0 for a missing key, so a missing action means stop and a missing
		// index targets streamer 0.
		int scope = bundle.getInt("action");
		int index = bundle.getInt("streamerindex");
		
		RtmpStreamer streamer = RtmpStreamerFactory.getInstance().getStreamer(index);
		if(streamer != null){ 
			// Code 4 and unknown codes do nothing. An unknown index skips everything, including
			// the log.
			switch(scope){
			case 0 : // stop
				streamer.stop();
				break;
			case 1 : // start
				streamer.start();
				break;
			case 2 : // change bit rate
				streamer.changeVideoBitRate();
				break;
			case 3 : // close session
				streamer.closeSession();
				break;
			case 5: // switch flashlight
				streamer.doSwitchFlashlight();
				break;
			case 6: // audio mute
				streamer.doAudioMute();
				break;
			case 7: // take picture
				streamer.doTakePicture();
				break;
			default:
				break;
			}
			
			Log.d(TAG, "onHandleIntent with scope: " + scope);
		} 
	}

}
