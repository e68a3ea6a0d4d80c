/*
 * Records video into a file allocated by OfflineRecordFile, with a live preview and an on-screen
 * timer. On stop it saves a thumbnail, hashes and splits the file into segments, and stores the
 * segments and then the file record with upload flag 0. The SurfaceHolder callbacks own the
 * preview camera: surfaceCreated opens it, surfaceChanged starts the preview, and surfaceDestroyed
 * ends any recording and releases it. startRecord releases that preview camera and opens a fresh
 * one for MediaRecorder, and stopRecord releases the recorder. isRecording decides whether the
 * timer keeps reposting and whether stopRecord saves anything.
 */
package com.valvivio.video.offline.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseFragment;
import com.valvivio.video.offline.RecordFile.OfflineRecordFile;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.offline.general.FileSegmentEntity;
import com.valvivio.video.offline.general.OfflineFileDatabase;
import com.valvivio.video.offline.general.OfflineFileSegment;
import com.valvivio.video.offline.general.RecordFileEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordVideoFragment extends BaseFragment implements
		SurfaceHolder.Callback {
	private OfflineFileDatabase fileDatabase = null;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	private Camera recorderCamera = null;
	private Handler recordHandler = null;
	private TextView recordTimeView = null;
	private View stopRecordView = null;
	private View playRecordView = null;

	/**
	 * Entry for the clip in progress: createtime is set at start, and md5sum, filesize,
	 * segmentcount, title and uploadflag are set when it is saved.
	 */
	private RecordFileEntity recordFile = null;
	private String fileTitle = null;
	private File myRecVideoFile = null;
	
	/**
	 * Elapsed whole seconds, advanced once per timeRun tick.
	 */
	private int recordTime = 0;
	private boolean isRecording = false;
	private MediaRecorder mediaRecorder = null; 
	
	private View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Portrait is locked to match the fixed 90-degree rotation used for both preview and
		// recorded output.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_offline_recorder, container,
				false);
		initViews();
		return view;
	}

	private void initViews() {
		recordHandler = new Handler();
		recordTimeView = (TextView) view.findViewById(R.id.offline_recorder_time_id);
		playRecordView = view.findViewById(R.id.offline_recorder_play_id);
		playRecordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRecord();
			}
		});
		stopRecordView = view
				.findViewById(R.id.offline_recorder_close_id);
		stopRecordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecord();
			}
		});
		stopRecordView.setVisibility(View.INVISIBLE);
		playRecordView.setVisibility(View.VISIBLE);
		mSurfaceView = (SurfaceView) view
				.findViewById(R.id.offline_recorder_sufaceview_id);
		mSurfaceHolder = mSurfaceView.getHolder();
		// This fragment receives the surface lifecycle callbacks that open and release the preview
		// camera.
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setKeepScreenOn(true);

		fileDatabase = new OfflineFileDatabase(getActivity());
		fileTitle = getResources().getString(R.string.default_recorde_title_str);
	}

	private void stopRecord() {
		ArrayList<FileSegmentEntity> rfl;
		int i;
		// The timer is stopped and the display reset before the recorder is torn down.
		recordHandler.removeCallbacks(timeRun);
		recordTimeView.setText("00:00:00");
		if (mediaRecorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid data was captured,
				// such as a stop right after start; catching it lets release still run.
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		// Saving happens only if a recording was actually running; surfaceDestroyed also calls
		// this method when idle.
		if (isRecording) {
			isRecording = false;
			stopRecordView.setVisibility(View.INVISIBLE);
			playRecordView.setVisibility(View.VISIBLE);
			// 保存录制的封面
			if (!OfflineRecordFile.saveRecordFileThumb(recordFile)) {
				Toast.makeText(getActivity(),R.string.error_save_file_str, Toast.LENGTH_SHORT).show();
			} else {
				recordFile.md5sum = BaseType
						.getFileMD5String(recordFile.filepath);
				recordFile.filesize = BaseType.getFileSize(recordFile.filepath);
				// A null segment list counts as failure: the recorded file is deleted and no
				// database rows are written.
				rfl = OfflineFileSegment.splitRecordFile(recordFile);
				if (rfl == null) {
					OfflineRecordFile.deleteOfflineFile(recordFile);
					Toast.makeText(getActivity(),
							R.string.error_save_file_str, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Segment rows are inserted before the file row, which then stores the segment
					// count.
					for (i = 0; i < rfl.size(); i++) {
						fileDatabase.insertFileSegment(rfl.get(i));
					}
					recordFile.segmentcount = rfl.size();
					recordFile.title = fileTitle;
					recordFile.uploadflag = 0;
					fileDatabase.insertRecordFile(recordFile);
					Toast.makeText(getActivity(),
							R.string.save_file_warning_str, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	public void startRecord() {
		// Repeated taps while recording are ignored.
		if (isRecording) {
			return;
		}
		// A null allocation is reported as lack of storage space, and recording does not start.
		recordFile = OfflineRecordFile.allocRecordFile();
		if (recordFile == null) {
			Toast.makeText(getActivity(),
					R.string.error_no_space_str, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The preview camera is released here and a new instance is opened below for
			// MediaRecorder.
			if (recorderCamera != null) {
				recorderCamera.stopPreview();
				recorderCamera.release();
				recorderCamera = null;
			}
			mediaRecorder = new MediaRecorder();
			myRecVideoFile = new File(recordFile.filepath);
			if (!myRecVideoFile.exists()) {
				myRecVideoFile.getParentFile().mkdirs();
				myRecVideoFile.createNewFile();
			}

			recordFile.createtime = BaseType.getCurrentTimeString();
			mediaRecorder.reset();
			int CammeraIndex = findCamera();
			recorderCamera = Camera.open(CammeraIndex);
			recorderCamera.setDisplayOrientation(90);
			// Unlocking lets MediaRecorder take over the camera opened by this process.
			recorderCamera.unlock();
			mediaRecorder.setCamera(recorderCamera);
			mediaRecorder.setOrientationHint(90);
			// MediaRecorder needs the sources set before setProfile, and the profile before the
			// output file and prepare; reordering these calls throws IllegalStateException.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			
			mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
			
			mediaRecorder.setOutputFile(recordFile.filepath);
			mediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

			mediaRecorder.prepare();
			mediaRecorder.start();

			// The timer is posted before recordTime is reset, but on the main thread it runs only
			// after this method returns, so the first tick shows 00:00:01.
			recordHandler.post(timeRun);
			isRecording = true;
			recordTime = 0;
			stopRecordView.setVisibility(View.VISIBLE);
			playRecordView.setVisibility(View.INVISIBLE);
		} catch (IOException e) {
			// If prepare or start fails, isRecording is still false, so stopRecord only releases
			// the recorder and saves nothing; the allocated file is then deleted.
			stopRecord();
			OfflineRecordFile.deleteOfflineFile(recordFile);
			Toast.makeText(getActivity(),
					R.string.error_save_file_str, Toast.LENGTH_SHORT).show();
			recordHandler.removeCallbacks(timeRun);
			isRecording = false;
			recordTime = 0;
			playRecordView.setEnabled(true);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopRecord();
			recordHandler.removeCallbacks(timeRun);
			recordTime = 0;
			isRecording = false;
			playRecordView.setEnabled(true);
		}
	}

	private Runnable timeRun = new Runnable() {
		@Override
		public void run() {
			recordTime++;
			// Splits the second count into hours, minutes and seconds; for example, 3725 becomes
			// 01:02:05.
			String s = String.format("%02d:%02d:%02d", recordTime / 3600,
					(recordTime % 3600) / 60, recordTime % 60);
			recordTimeView.setText(s);
			if (isRecording) {
				// Reposts itself every second only while recording; stopRecord also removes any
				// pending tick.
				recordHandler.postDelayed(timeRun, 1000);
			}
		}
	};

	// 寻找指定的摄像头
	private int findCamera() {
		// Prefers the first back-facing camera and falls back to the first front-facing one,
		// returning -1 if neither exists.
		int cammeraIndex = _findBackCamera();
		if (cammeraIndex == -1) {
			cammeraIndex = _findFrontCamera();
		}
		return cammeraIndex;
	}

	// 寻找前置摄像头
	private int _findFrontCamera() {
		int cameraCount = 0;
		int cameraIndex = -1;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraIndex = camIdx;
				break;
			}
		}

		return cameraIndex;
	}

	// 摄像头后置
	private int _findBackCamera() {
		int cameraCount = 0;
		int cameraIndex = -1;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraIndex = camIdx;
				break;
			}
		}
		return cameraIndex;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens a preview camera only if none is held.
		if (recorderCamera == null) {
			int CammeraIndex = findCamera();
			recorderCamera = Camera.open(CammeraIndex);
			try {
				recorderCamera.setPreviewDisplay(mSurfaceHolder);
				recorderCamera.setDisplayOrientation(90);// 设置预览旋转角度
			} catch (IOException e) {
				e.printStackTrace();
				// If the preview display cannot be attached, the camera is released so a later
				// surfaceCreated can try again.
				recorderCamera.release();
				recorderCamera = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (recorderCamera != null) {
			recorderCamera.setDisplayOrientation(90);// 旋转角度
			// The preview is restarted on every surface change, after the rotation is reapplied.
			recorderCamera.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A recording in progress is stopped and saved before the camera is released.
		stopRecord();
		if (recorderCamera != null) {
			recorderCamera.stopPreview();
			recorderCamera.release();
			recorderCamera = null;
		}
	}
}
