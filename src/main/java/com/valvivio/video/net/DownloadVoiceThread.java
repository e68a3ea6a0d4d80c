package com.valvivio.video.net;

import com.easemob.util.PathUtil;
import com.valvivio.video.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a voice comment into the voice folder under the given file name. The file appears
 * only once complete.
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
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!part.renameTo(file)) {
                Logger.w(TAG, "cannot move " + part + " to " + file);
            }
        } catch (Exception e) {
            Logger.w(TAG, "download " + mUrl + " failed", e);
            part.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
