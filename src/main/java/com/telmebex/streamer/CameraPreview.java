package com.telmebex.streamer;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telmebex.streamer.manager.CameraManager;

import java.io.IOException;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
	private SurfaceHolder mHolder;
    private CameraManager cameraManager;
    private RtmpStreamer streamer;

    /**
     * SurfaceView that binds the camera held by the camera manager to its surface. Parameters are
     * set up here only when a camera is already held.
     */
    public CameraPreview(Context context, CameraManager cameraManager, RtmpStreamer streamer) {
        super(context);
        this.cameraManager = cameraManager;
        this.streamer = streamer;
        mHolder = getHolder();
        if(cameraManager.getCamera() != null) {
            cameraManager.createCameraParameters(streamer);
        }
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if(cameraManager.getCamera() != null) {
                cameraManager.getCamera().setPreviewDisplay(holder);
            }
            // Called even when no camera is held.
            cameraManager.cameraPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
            Log.d(TAG, String.format("Failed starting camera with preview: %s", e));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // The preview callback is cleared before the preview stops; failures are ignored
            // because the surface is going away.
            cameraManager.setPreviewCallbackWithBuffer(null);
            cameraManager.stopCameraPreview();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Without a surface there is nothing to restart the camera on.
        if (mHolder.getSurface() == null){
          // preview surface does not exist
          return;
        }

        Log.d(TAG, "actual width: " + this.getWidth() + ", actual height: " + this.getHeight());
        Log.d(TAG, "width: " + w + ", height: " + h);
        // restart the camera on the changed surface
        try {
            // The camera is acquired again on every size or format change.
            cameraManager.reAcquireCamera(mHolder);
        } catch (Exception e){
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }
}
