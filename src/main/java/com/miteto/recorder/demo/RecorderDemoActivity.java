package com.miteto.recorder.demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.telmebex.streamer.CameraPreview;
import com.telmebex.streamer.R;
import com.telmebex.streamer.RtmpStreamer;
import com.telmebex.streamer.RtmpStreamerFactory;
import com.telmebex.streamer.callback.ConnectionNotifier;
import com.telmebex.streamer.manager.CameraManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that picks capture sizes for both cameras, initialises the shared streamer off the main
 * thread and saves pictures handed back through CaptureCallback.
 */
public class RecorderDemoActivity extends Activity implements RtmpStreamer.StreamerStateCallback, RtmpStreamer.CaptureCallback {

	private final static String TAG = "RecorderDemoActivity";
	private String streamUrl = "rtmp://" + com.valvivio.video.net.ApiConstant.SERVER_HOSTNAME + "/myapp/demostream";

	private CameraManager cameraManager;
	private RtmpStreamer streamer = null;

	private FrameLayout surfaceView;
	private Button startLiveButton;
	private Button switchCameraButton;
	private Button flashlightButton;
	private Button audioMuteButton;
	private Button takePicButton;
	private RadioGroup resolutionGroup;
	private HashMap<Integer,Camera.Size> resolutions;
	private CameraPreview preview;

	private List<Camera.Size> possibleRareResolutions;
	private List<Camera.Size> possibleFrontResolutions;

	/**
	 * 1.7778 is 16/9 rounded; getOptimalResolution accepts ratios within 0.01 of it.
	 */
	private float targetAspectRatio = 1.7778f;
	private int minWidth = 320;
	private int maxWidth = 1280;

	private int defaultRareWidth;
	private int defaultRareHeight;
	private int defaultFrontWidth;
	private int defaultFrontHeight;
	private int defaultDisplayRotation = 90;
	private int defaultBitRate = 500;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_recorder);

		cameraManager = new CameraManager();
		// obtainCameraResolutions releases this camera and acquires the rear one again at its end,
		// so the camera held after onCreate comes from there.
		cameraManager.aquireCamera(false);
		streamer = RtmpStreamerFactory.getInstance().getStreamerInstance();
		
		initUIComponents();
		initListeners();
		obtainCameraResolutions();
		// Must run after obtainCameraResolutions, because the background task reads the default
		// sizes and both resolution lists.
		initSurfaceView();
		Thread.currentThread().setName("main thread");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraManager.releaseCamera();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
	}

	private void initUIComponents() {
		this.surfaceView = (FrameLayout) findViewById(R.id.surfaceView);
		this.startLiveButton = (Button) findViewById(R.id.start_camera_id);
		this.switchCameraButton = (Button) findViewById(R.id.switch_camera_id);
		this.flashlightButton = (Button) findViewById(R.id.flashlight_camera_id);
		this.audioMuteButton = (Button) findViewById(R.id.mute_id);
		this.takePicButton = (Button) findViewById(R.id.take_pic_id);
	}

	private void initListeners() {
		this.startLiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (streamer != null) {
					streamer.enableAdaptiveBitRate();
					streamer.startStreamer();
				}
			}
		});

		this.switchCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(streamer != null){
					streamer.toggleCamera(preview);
				}
			}
		});

		this.flashlightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(streamer != null){
					streamer.switchFlashlight();
				}
			}
		});

		this.audioMuteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(streamer != null){
					streamer.switchAudioMute();
				}
			}
		});

		this.takePicButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(streamer != null){
					streamer.takePicture();
				}
			}
		});

	}

	//note algorithm does not check for resolution who's height is larger than it's width
	private Camera.Size getOptimalResolution(List<Camera.Size> possibleResolutions ) {
		Camera.Size size = null;

		//first check for the widest resolution that is 16x9
		for (Camera.Size entry : possibleResolutions) {
			// The float cast avoids integer division; 1280x720 gives 1.7778 and passes, while
			// 640x480 gives 1.3333 and is skipped.
			float aspectRatio = (float) entry.width / entry.height;
			if (Math.abs(aspectRatio - targetAspectRatio ) <= 0.01f) {
				if (entry.width >= minWidth && entry.width <= maxWidth) {
					// The first match seeds size so the comparison below never sees null; on equal
					// widths the earlier entry is kept.
					if (size == null) {
						size = entry;
					}
					if (entry.width > size.width) {
						size = entry;
					}

				}
			}
		}

		//if there is no support for 16x9 take the widest resolution
		//within minWidth and maxWidth
		if (size == null) {
			for (Camera.Size entry : possibleResolutions) {

				if (entry.width >= minWidth && entry.width <= maxWidth) {
					if (size == null) {
						size = entry;
					}
					if (entry.width > size.width) {
						size = entry;
					}
				}
			}
		}

		// Null when no entry has a width in [minWidth, maxWidth]; callers then leave that camera's
		// default size at 0.
		return size;
	}

	private void obtainCameraResolutions() {
		// Each query is preceded by a release.
		cameraManager.releaseCamera();

		this.possibleRareResolutions = cameraManager.getResolutions(false);
		resolutions = new HashMap<Integer,Camera.Size>();

		Camera.Size size = getOptimalResolution(this.possibleRareResolutions);
		if(size != null)
		{
			defaultRareWidth = size.width;
			defaultRareHeight = size.height;
		}
		cameraManager.releaseCamera();

		// If the front query throws, the front defaults stay 0 and possibleFrontResolutions stays
		// null, and both are passed to the streamer as they are.
		try{
			this.possibleFrontResolutions = cameraManager.getResolutions(true);
			size = getOptimalResolution(this.possibleFrontResolutions);
			if(size != null)
			{
				defaultFrontWidth = size.width;
				defaultFrontHeight = size.height;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		cameraManager.releaseCamera();
		// Leaves the rear camera held for the preview and the streamer.
		cameraManager.aquireCamera(false);
	}

	private void initSurfaceView(){
		// The thread pool executor keeps init from queueing behind other AsyncTasks. The preview
		// is built in onPostExecute on the main thread, only after init has returned.
		AsyncTask initSurfaceViewTask = new AsyncTask(){
			@Override
			protected Object doInBackground(Object[] params)
			{
				if(streamer != null){
					streamer.init(cameraManager, streamUrl, 2000, defaultBitRate, 400, 1000, defaultRareWidth, defaultRareHeight, defaultFrontWidth, defaultFrontHeight, defaultDisplayRotation,
                            possibleFrontResolutions, possibleRareResolutions, RecorderDemoActivity.this,RecorderDemoActivity.this, RecorderDemoActivity.this,  new ConnectionNotifier(){

                        @Override
                        public void reconnectState(int state){
                            Log.e("StreamDebug","no internet connection or the connection could not be initialised");
                            streamer.stopStreamer();
                        }
                    });
                }
				return null;
			}

			@Override
			protected void onPostExecute(Object result)
			{
				//create the camera preview once the streamer has been initialised
				preview = new CameraPreview(RecorderDemoActivity.this, cameraManager, streamer);
				surfaceView.addView(preview);
			}
		};
		initSurfaceViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void event(int streamState){
	    // State codes 1 to 6 are only logged here.
	    if(streamState == 1){
	        Log.d("StreamDebug", "State ready");
        }else if(streamState == 2){
	        Log.d("StreamDebug", "State starting");
        }else if(streamState == 3){
	        Log.d("StreamDebug", "State streaming");
        }else if(streamState == 4){
	        Log.d("StreamDebug", "State stopping");
        }else if(streamState == 5){
	        Log.d("StreamDebug", "State stopped");
        }else if(streamState == 6){
	        Log.d("StreamDebug", "State invalid");
        }else{
	        Log.d(TAG, "Invalid event :" + streamState);
        }
    }

	@Override
	public void pictureTaken(byte[] data){
	    Log.d("StreamDebug", "State picture was taken");
		File pictureFile = getOutputMediaFile();
		// Null when the picture directory cannot be created; the picture is then dropped.
		if (pictureFile == null) {
			Log.e(TAG, "Error creating media file, check storage permissions");
			return;
		}else{
			try {
				// Decodes the bytes, rotates the image 90 degrees clockwise and re-encodes it as
				// JPEG at quality 100.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data , 0, data .length);
				Matrix matrix = new Matrix();
				matrix.reset();
				matrix.postRotate(90);
				Bitmap bitMapRotate = Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
				// The source bitmap is recycled only after the rotated copy exists.
				bitmap.recycle();
				bitmap = bitMapRotate;

				FileOutputStream fos = new FileOutputStream(pictureFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
				} finally {
					bos.close();
				}
				bitmap.recycle();
			} catch (FileNotFoundException e) {
				Log.e(TAG, "File not found: " + e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, "File accessing error: " + e.getMessage());
			}
		}
	}

	/** Create a File for saving an image */
	private static File getOutputMediaFile() {
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "oupai");

		// Create the storage directory if it does not exist
		if (! mediaStorageDir.exists()){
			if (! mediaStorageDir.mkdirs()){
				Log.d(TAG, "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = getDateFormatString(new Date());
		File mediaFile;
		// Names have one-second resolution, as in IMG_yyyyMMdd_HHmmss.jpg, so two pictures taken
		// in the same second map to the same file.
		mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
		return mediaFile;
	}

	private static String getDateFormatString(Date date){
		// A null date falls back to the current time.
		if(date == null){
			date = new Date();
		}
		String dateConstruct = new String();
		SimpleDateFormat matter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		dateConstruct = matter.format(date);

		return dateConstruct;
	}
}
