/*
 * Holds one android.hardware.Camera at a time. aquireCamera releases any open camera and then
 * opens the first one facing the requested side, recording that side for reAcquireCamera and
 * flipCamera. createCameraParameters applies the streamer's preview size, frame rate, NV21 format
 * and display orientation, and keeps the streamer. cameraPreview then starts the preview and
 * registers the streamer as the buffered frame callback. The last callback is kept in
 * previewCallback, so the reopen and flip paths can register it again with new buffers on the new
 * camera.
 */
package com.telmebex.streamer.manager;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.telmebex.streamer.CameraPreview;
import com.telmebex.streamer.RtmpStreamer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Owns the android.hardware.Camera that the preview shows and the streamer reads frames from. */
public class CameraManager {
    private static final String TAG = "CameraManager";
    /**
     * With three buffers queued, the camera can fill one while earlier frames are still being
     * handled.
     */
    private static final int CALLBACK_BUFFERS = 3;

    private Camera camera;
    private boolean front;
    private RtmpStreamer streamer;
    private Camera.PreviewCallback previewCallback;

    /**
     * Returns the first camera id with the requested facing, or -1 if there is none. On a device
     * with only a back camera, findCamera(true) returns -1.
     */
    private static int findCamera(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public Camera aquireCamera(boolean front) {
        // Any held camera is released before opening. The requested side is recorded even when no
        // matching camera exists or opening it fails.
        releaseCamera();
        this.front = front;
        int id = findCamera(front);
        if (id < 0) {
            return null;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "failed opening camera " + id, e);
            camera = null;
        }
        return camera;
    }

    public void releaseCamera() {
        if (camera != null) {
            // The frame callback is detached before the preview stops and the camera is released.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Opens the camera of that side for its preview sizes and releases it again. */
    public List<Camera.Size> getResolutions(boolean front) {
        List<Camera.Size> sizes = new ArrayList<>();
        // This goes through aquireCamera, so any camera already open is released and the
        // remembered side changes. No camera is left open afterwards.
        Camera c = aquireCamera(front);
        if (c != null) {
            sizes.addAll(c.getParameters().getSupportedPreviewSizes());
            releaseCamera();
        }
        return sizes;
    }

    /**
     * Returns a camera id (0 or above) or -1, not a boolean.
     */
    public int haveFrontCamera() {
        return findCamera(true);
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * The streamer is kept even when no camera is open, so later cameraPreview, reAcquireCamera
     * and flipCamera calls can still use it.
     */
    public void createCameraParameters(RtmpStreamer streamer) {
        this.streamer = streamer;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(streamer.getImageWidth(), streamer.getImageHeight());
        parameters.setPreviewFrameRate(streamer.getFrameRate());
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(streamer.getDisplayOrientation());
        // Tells the streamer that frames come as NV21, the format just set on the camera.
        streamer.setCameraFormat(ImageFormat.NV21);
    }

    /** Starts the preview; the streamer gets its frames from then on, so a picture works before streaming. */
    public void cameraPreview() {
        if (camera != null) {
            camera.startPreview();
            if (streamer != null) {
                setPreviewCallbackWithBuffer(streamer);
            }
        }
    }

    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (camera == null) {
            return;
        }
        if (callback != null) {
            // Each buffer holds one NV21 frame at width*height*3/2 bytes, so 640x480 needs 460800
            // bytes. Buffered callbacks only receive frames while such buffers are queued.
            Camera.Size size = camera.getParameters().getPreviewSize();
            for (int i = 0; i < CALLBACK_BUFFERS; i++) {
                camera.addCallbackBuffer(new byte[size.width * size.height * 3 / 2]);
            }
        }
        // Passing null clears the callback on the camera as well.
        camera.setPreviewCallbackWithBuffer(callback);
    }

    public void stopCameraPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** Opens the camera again if it was released and restarts the preview on the surface. */
    public void reAcquireCamera(SurfaceHolder holder) throws IOException {
        // A released camera is reopened on the last side used. If that fails, nothing more is
        // done.
        if (camera == null && aquireCamera(front) == null) {
            return;
        }
        // The preview is stopped before the parameters, such as the preview size, are set again.
        camera.stopPreview();
        if (streamer != null) {
            createCameraParameters(streamer);
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        // A reopened camera has no queued buffers, so the callback is registered again with new
        // ones.
        if (previewCallback != null) {
            setPreviewCallbackWithBuffer(previewCallback);
        }
    }

    public void flashlightSwitch() throws IOException {
        if (camera == null) {
            throw new IOException("no camera");
        }
        Camera.Parameters parameters = camera.getParameters();
        // Toggles the torch: TORCH becomes OFF, and any other mode, including null, becomes TORCH.
        boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }

    /** Switches to the other camera, keeping the preview surface and the frame callback. */
    public void flipCamera(CameraPreview preview) throws IOException {
        // The current callback is captured here and registered again on the new camera with new
        // buffers.
        Camera.PreviewCallback callback = previewCallback;
        // Opens the opposite side. aquireCamera releases the old camera first, so if the other
        // side is missing, no camera stays open.
        if (aquireCamera(!front) == null) {
            return;
        }
        if (streamer != null) {
            createCameraParameters(streamer);
        }
        // The new camera previews on the same surface that the CameraPreview view holds.
        camera.setPreviewDisplay(preview.getHolder());
        camera.startPreview();
        if (callback != null) {
            setPreviewCallbackWithBuffer(callback);
        }
    }
}
