// Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): loads an image from an http(s) url (kept
// in a disk cache under the app's cache dir) or from a file path, off the main thread, and puts
// it on the view on the main thread: an ImageView gets the bitmap, any other view a background,
// or the caller's BitmapLoadCallBack decides.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils");
            t.setDaemon(true);
            return t;
        }
    });
    /** The last uri asked for each view, so a reused list row shows only its latest image. */
    private static final Map<View, String> sPending = new WeakHashMap<>();

    private final File mDiskCacheDir;
    private final BitmapDisplayConfig mConfig = new BitmapDisplayConfig();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
        mDiskCacheDir = new File(context.getCacheDir(), "xBitmapCache");
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (TextUtils.isEmpty(uri)) {
            synchronized (sPending) {
                sPending.remove(container);
            }
            failed(container, uri, callBack);
            return;
        }
        synchronized (sPending) {
            sPending.put(container, uri);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.URI;
                Bitmap bitmap = null;
                try {
                    File file;
                    if (uri.startsWith("http://") || uri.startsWith("https://")) {
                        file = cacheFile(uri);
                        if (file.isFile()) {
                            from = BitmapLoadFrom.DISK_CACHE;
                        } else {
                            download(uri, file);
                        }
                    } else {
                        file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
                    }
                    bitmap = decode(file);
                } catch (Exception e) {
                    android.util.Log.w("BitmapUtils", "load failed: " + uri + ", " + e);
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadFrom = from;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (sPending) {
                            if (!uri.equals(sPending.get(container))) {
                                return;
                            }
                            sPending.remove(container);
                        }
                        if (result != null) {
                            completed(container, uri, result, loadFrom, callBack);
                        } else {
                            failed(container, uri, callBack);
                        }
                    }
                });
            }
        });
    }

    /** The downloaded file of an http(s) uri, or null when it has not been downloaded. */
    public File getBitmapFileFromDiskCache(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        File file = cacheFile(uri);
        return file.isFile() ? file : null;
    }

    private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
                                            BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, mConfig, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
        }
    }

    private <T extends View> void failed(T container, String uri, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, null);
        }
    }

    private File cacheFile(String uri) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            return new File(mDiskCacheDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void download(String uri, File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(HttpUtils.TIMEOUT_MS);
        conn.setReadTimeout(HttpUtils.TIMEOUT_MS);
        int code = conn.getResponseCode();
        if (code >= 300) {
            conn.disconnect();
            throw new java.io.IOException("HTTP " + code);
        }
        byte[] data = HttpUtils.readAll(conn.getInputStream());
        conn.disconnect();
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        out.write(data);
        out.close();
        if (!tmp.renameTo(file)) {
            throw new java.io.IOException("cannot write " + file);
        }
    }

    private Bitmap decode(File file) {
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > mConfig.getMaxEdge()) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
