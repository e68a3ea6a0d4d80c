/*
 * Uploads one bitmap to a url in the background and reports success or failure on the main thread.
 * doInBackground makes the request synchronously and yields RESULT_OK only when the server's
 * envelope says "ok". onPostExecute hands that outcome to the listener, if there is one.
 */
package com.valvivio.video.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.Utils;

/**
 * Uploads a thumbnail or logo: execute(String url, Bitmap bitmap) posts the bitmap as the
 * multipart "file" part to the url, then tells the listener, which may be null.
 */
public class UploadThumbAsyncTask extends AsyncTask<Object, Void, Integer> {
    private static final String TAG = UploadThumbAsyncTask.class.getSimpleName();

    /**
     * Result codes passed from doInBackground to onPostExecute.
     */
    private static final int RESULT_OK = 1;
    private static final int RESULT_FAILED = 0;

    public interface UploadListener {
        void uploadSuccess();

        void uploadFailed();
    }

    private final UploadListener mListener;

    public UploadThumbAsyncTask(UploadListener listener) {
        mListener = listener;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        String url = (String) params[0];
        Bitmap bitmap = (Bitmap) params[1];
        // A null bitmap fails at once, without a request.
        if (bitmap == null) {
            return RESULT_FAILED;
        }
        // A one-element array, so the anonymous callback can set the value this method returns
        // after uploadFile comes back.
        final int[] result = {RESULT_FAILED};
        // XUtilsRequest.uploadFile sends on the calling thread, this background one.
        new XUtilsRequest().uploadFile(url, null, bitmap, Utils.getRandomImageFileName(), new MyRequestCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                Logger.d(TAG, "upload " + url + ": " + response);
                // A reply that is not JSON, or whose retval is not "ok", stays a failure. onError
                // is not overridden, so a server error is only logged and also leaves
                // RESULT_FAILED.
                if (JsonParserUtil.isResponseOk(JsonParserUtil.getJsonObject(response))) {
                    result[0] = RESULT_OK;
                }
            }

            @Override
            public void onFailure(String msg) {
                Logger.w(TAG, "upload " + url + " failed: " + msg);
            }
        });
        return result[0];
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A null listener is allowed, and the result is then dropped.
        if (mListener == null) {
            return;
        }
        if (result == RESULT_OK) {
            mListener.uploadSuccess();
        } else {
            mListener.uploadFailed();
        }
    }
}
