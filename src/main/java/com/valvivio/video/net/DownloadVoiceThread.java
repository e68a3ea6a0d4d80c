/*
 * Downloads one URL on its own thread into a file of the given name in the voice folder, removing
 * the partial file on any error. Nothing reports completion; the caller only starts it.
 */
package com.valvivio.video.net;

import com.easemob.util.PathUtil;
import com.valvivio.video.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a voice comment into the voice folder under the given file name.
 */
public class DownloadVoiceThread extends Thread {
    private static final String TAG = DownloadVoiceThread.class.getSimpleName();

    private final String mUrl;
    private final String mFileName;

    public DownloadVoiceThread(String url, String fileName) {
        mUrl = url;
        mFileName = fileName;
    }

    @Override
    public void run() {
        File file = new File(PathUtil.getInstance().getVoicePath() + "/" + mFileName);
        // Creates the voice folder if it is missing. If this fails, opening the output throws and
        // is handled below.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(mUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Logger.w(TAG, "download " + mUrl + " failed", e);
            // Any failure, including a bad URL or a broken stream, deletes the file so no
            // truncated voice file stays behind.
            file.delete();
        }
    }
}
