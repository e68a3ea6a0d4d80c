/*
 * Records video with MediaRecorder into a file allocated by OfflineRecordFile, using the back
 * camera or else the front one, and shows the elapsed time. When surfaceCreated runs, a camera is
 * opened for preview. startRecord releases that camera, reopens it, unlocks it and hands it to the
 * recorder, and surfaceDestroyed stops any recording and releases the camera. When a running
 * recording stops, stopRecord saves a thumbnail, computes the file's MD5 and size, splits it into
 * segments, and inserts the segment rows and then the record row into OfflineFileDatabase. The
 * isRecording flag controls whether the timer keeps reposting and whether the save steps run.
 */
package com.valvivio.video.offline.RecordFile;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.miteto.roadmonitor.R;
import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.offline.general.FileSegmentEntity;
import com.valvivio.video.offline.general.OfflineFileDatabase;
import com.valvivio.video.offline.general.OfflineFileSegment;
import com.valvivio.video.offline.general.RecordFileEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class OfflineRecordActivity  extends AppCompatActivity implements SurfaceHolder.Callback {

    private OfflineRecordActivity mainActivity = null;
    private Camera recorderCamera = null;
    private MediaRecorder mediaRecorder = null;
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * True only from a successful recorder start until stopRecord; stopRecord uses it to decide
     * whether to call stop() and whether to save the file.
     */
    private boolean isRecording = false;
    private View playRecordView = null;
    private View stopRecordView = null;
    private Handler recordHandler = null;


    private TextView recordTimeView = null;
    private File myRecVideoFile = null;
    /**
     * Elapsed seconds, counted up by timeRun.
     */
    private int recordTime = 0;
    private int fileSize = 0;
    private RecordFileEntity recordFile = null;
    private OfflineFileDatabase fileDatabase = null;
    /**
     * Default title from resources; every saved recording receives it.
     */
    private String fileTitle = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, which matches the fixed 90-degree rotation used for the preview and
        // the recorder output.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_offline_recorder);
        mainActivity = this;
        initViews();
    }

    private void initViews() {
        recordHandler = new Handler();
        recordTimeView = (TextView)findViewById(R.id.offline_recorder_time_id);

        playRecordView = findViewById(R.id.offline_recorder_play_id);
        playRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecord();
            }
        });

        stopRecordView = findViewById(R.id.offline_recorder_close_id);
        stopRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecord();
            }
        });
        // Only the start control is visible until a recording begins.
        stopRecordView.setVisibility(View.INVISIBLE);
        playRecordView.setVisibility(View.VISIBLE);

        mSurfaceView = (SurfaceView) findViewById(R.id.offline_recorder_sufaceview_id);
        mSurfaceHolder = mSurfaceView.getHolder();
        // The camera is opened and released from the surface callbacks below.
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setKeepScreenOn(true);

        fileDatabase = new OfflineFileDatabase(mainActivity);
        fileTitle = getResources().getString(R.string.default_recorde_title_str);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens a camera only if none is held; if attaching the preview fails, the camera is
        // released and set to null, so surfaceChanged skips the preview.
        if (recorderCamera == null) {
            int numberOfCameras = findCamera();
            recorderCamera = Camera.open(numberOfCameras);
            try {
                recorderCamera.setPreviewDisplay(mSurfaceHolder);
                // Rotates the preview 90 degrees for the portrait layout.
                recorderCamera.setDisplayOrientation(90);
            } catch (IOException e) {
                e.printStackTrace();
                recorderCamera.release();
                recorderCamera = null;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (recorderCamera != null) {
            recorderCamera.setDisplayOrientation(90);
            recorderCamera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops any running recording first, so the file is finalized and saved before the camera
        // goes away.
        stopRecord();
        if (recorderCamera != null) {
            recorderCamera.stopPreview();
            recorderCamera.release();
            recorderCamera = null;
        }
    }


    private Runnable timeRun = new Runnable() {
        @Override
        public void run() {
            // The counter is incremented before formatting; at recordTime 3725 the text is
            // 3725/3600=1, 125/60=2 and 5, giving 01:02:05.
            recordTime++;
            String timeStr = String.format("%02d:%02d:%02d", recordTime / 3600, (recordTime % 3600) / 60, recordTime % 60);
            recordTimeView.setText(timeStr);

            // Reposts itself every second only while recording; stopRecord also removes any
            // pending post.
            if (isRecording) {
                recordHandler.postDelayed(timeRun, 1000);
            }
        }
    };


    private void stopRecord() {
        // The timer and its display are reset on every call, even when idle.
        recordHandler.removeCallbacks(timeRun);
        recordTimeView.setText("00:00:00");

        if (mediaRecorder != null) {
            // stop() is called only for a started recorder; release always runs and drops the
            // reference.
            if (isRecording) {
                mediaRecorder.stop();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

        // The save steps run only if a recording was active, so an idle call, such as the one from
        // surfaceDestroyed, only resets the timer.
        if (isRecording) {
            isRecording = false;
            stopRecordView.setVisibility(View.INVISIBLE);
            playRecordView.setVisibility(View.VISIBLE);

            // If no thumbnail can be written, an error toast is shown and no database rows are
            // added.
            if (OfflineRecordFile.saveRecordFileThumb(recordFile) == false) {
                Toast.makeText(mainActivity, R.string.error_save_file_str, Toast.LENGTH_SHORT).show();
            } else {
                recordFile.md5sum = BaseType.getFileMD5String(recordFile.filepath);
                recordFile.filesize = BaseType.getFileSize(recordFile.filepath);
                // A null segment list causes the video and thumbnail to be deleted and an error to
                // be reported.
                ArrayList<FileSegmentEntity> rfl = OfflineFileSegment.splitRecordFile(recordFile);
                if (rfl == null) {
                    OfflineRecordFile.deleteOfflineFile(recordFile);
                    Toast.makeText(mainActivity, R.string.error_save_file_str, Toast.LENGTH_SHORT).show();
                } else {
                    // Segment rows are inserted first, and segmentcount is then taken from the
                    // number of segments.
                    for (int i = 0; i < rfl.size(); i++) {
                        fileDatabase.insertFileSegment(rfl.get(i));
                    }
                    recordFile.segmentcount = rfl.size();
                    recordFile.title = fileTitle;
                    // uploadflag 0 is the local state; OfflineLocalFileListActivity sets it to 1
                    // when the file is queued for upload.
                    recordFile.uploadflag = 0;
                    fileDatabase.insertRecordFile(recordFile);
                    Toast.makeText(mainActivity, R.string.save_file_warning_str, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    public void startRecord() {
        // Ignored while a recording is already running.
        if (isRecording == false) {
            // Null means neither storage area has 128 MB free or the record directory could not be
            // made; both cases show the no-space toast.
            recordFile = OfflineRecordFile.allocRecordFile();
            if (recordFile == null) {
                Toast.makeText(mainActivity, R.string.error_no_space_str, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The preview camera is released because the camera is reopened below and
                    // unlocked for MediaRecorder.
                    if (recorderCamera != null) {
                        recorderCamera.stopPreview();
                        recorderCamera.release();
                        recorderCamera = null;
                    }
                    mediaRecorder = new MediaRecorder();
                    myRecVideoFile = new File(recordFile.filepath);
                    // Creates missing parent directories and an empty target file.
                    if (!myRecVideoFile.exists()) {
                        myRecVideoFile.getParentFile().mkdirs();
                        myRecVideoFile.createNewFile();
                    }
                    recordFile.createtime = BaseType.getCurrentTimeString();
                    mediaRecorder.reset();
                    int numberOfCameras = findCamera();
                    recorderCamera = Camera.open(numberOfCameras);
                    recorderCamera.setDisplayOrientation(90);
                    // Unlocking lets MediaRecorder take the camera; it must happen before
                    // setCamera.
                    recorderCamera.unlock();
                    mediaRecorder.setCamera(recorderCamera);
                    mediaRecorder.setOrientationHint(90);
                    // MediaRecorder requires the sources to be set before setProfile, which sets
                    // the output format and encoders; output file, preview, prepare and start must
                    // then follow in that order.
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    // Uses the device's 720p camcorder profile.
                    mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
                    mediaRecorder.setOutputFile(recordFile.filepath);
                    mediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
                    mediaRecorder.prepare();
                    mediaRecorder.start();

                    // Posted before isRecording and recordTime are set, but the runnable runs only
                    // after this click handler returns, so it sees isRecording true and its first
                    // tick shows 00:00:01.
                    recordHandler.post(timeRun);
                    isRecording = true;
                    recordTime = 0;
                    stopRecordView.setVisibility(View.VISIBLE);
                    playRecordView.setVisibility(View.INVISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                    stopRecord();
                    if (myRecVideoFile != null) {
                        myRecVideoFile.delete();
                    }
                    Toast.makeText(mainActivity, R.string.error_save_file_str, Toast.LENGTH_SHORT).show();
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
        }
    }

    /**
     * Prefers the back camera and falls back to the front one; the result is -1 if neither exists.
     */
    private int findCamera() {
        int cameraId = _findBackCamera();
        if (cameraId == -1) {
            cameraId = _findFrontCamera();
        }
        return cameraId;
    }

    /**
     * Returns the index of the first front-facing camera, or -1.
     */
    private int _findFrontCamera() {
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Returns the index of the first back-facing camera, or -1.
     */
    private int _findBackCamera() {
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }
}
