package com.valvivio.video.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.liulishuo.share.ShareManager;
import com.liulishuo.share.model.PlatformActionListener;
import com.liulishuo.share.model.ShareContent;
import com.valvivio.video.activity.FriendsUserInfoActivity;
import com.valvivio.video.app.YZBApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * The format of every date the server sends and takes.
     */
    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String CACHE_DOWNLOAD_DIR;
    public static String CACHE_SHARE_DIR;

    private static BitmapUtils sBitmapUtils;

    /**
     * Makes the cache folders: on the sd card when it is mounted, else in the app's files dir.
     */
    public static void checkCacheDir() {
        File root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = new File(Environment.getExternalStorageDirectory(), "valvivio");
        } else {
            root = new File(YZBApplication.getApp().getFilesDir(), "valvivio");
        }
        String rootDir = root.getAbsolutePath();
        CACHE_DOWNLOAD_DIR = rootDir + File.separator + "download";
        CACHE_SHARE_DIR = rootDir + File.separator + "share";
        for (String dir : new String[]{CACHE_DOWNLOAD_DIR, CACHE_SHARE_DIR}) {
            File file = new File(dir);
            if (!file.exists() && !file.mkdirs()) {
                Logger.w(TAG, "cannot create cache dir " + dir);
            }
        }
    }

    public static void copyAssetsFiles(Context context, String assetName, String destPath) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Logger.e(TAG, "copy asset " + assetName + " failed", e);
        }
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Logger.e(TAG, "save bitmap " + path + " failed", e);
        }
    }

    /**
     * The url itself when it is a local file, else the local file of an image already loaded from
     * this url, or "" when there is none.
     */
    public static String getLocalImagePath(String url) {
        File file = new File(url).isFile() ? new File(url) : getBitmapUtils(YZBApplication.getApp()).getBitmapFileFromDiskCache(url);
        return file != null && file.exists() ? file.getAbsolutePath() : "";
    }

    public static String getRandomImageFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                + "_" + new Random().nextInt(10000) + ".jpg";
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context, boolean showToast) {
        boolean available = isNetworkAvailable(context);
        if (!available && showToast) {
            SingleToast.show(context, R.string.msg_network_bad_check_retry);
        }
        return available;
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String getMD5(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The bean as a JSON object keyed by its field names; null fields are left out.
     */
    public static JSONObject toJSON(Object bean) {
        try {
            return new JSONObject(new Gson().toJson(bean));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + bean, e);
        }
    }

    /**
     * A server date in ms, 0 when it cannot be read.
     */
    public static long formatServerDate(String serverDate) {
        if (serverDate == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.US).parse(serverDate.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatToServerDate(long time) {
        return new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.US).format(new Date(time));
    }

    public static String getFormatDate(String serverDate, String pattern) {
        long time = formatServerDate(serverDate);
        if (time == 0) {
            return serverDate == null ? "" : serverDate;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * How long ago, for a span in seconds since the moment.
     */
    public static String getSimpleTime(Context context, long spanSeconds) {
        if (spanSeconds < 60) {
            return "刚刚";
        } else if (spanSeconds < 3600) {
            return spanSeconds / 60 + "分钟前";
        } else if (spanSeconds < 24 * 3600) {
            return spanSeconds / 3600 + "小时前";
        }
        return spanSeconds / (24 * 3600) + "天前";
    }

    public static String getSimpleTime(Context context, String serverDate) {
        long time = formatServerDate(serverDate);
        if (time == 0) {
            return "";
        }
        return getSimpleTime(context, (System.currentTimeMillis() - time) / 1000);
    }

    /**
     * The time left until a start, for a span in seconds since the start (negative before it).
     */
    public static String getCountdownTime(Context context, long spanSeconds) {
        long left = spanSeconds < 0 ? -spanSeconds : 0;
        long days = left / (24 * 3600);
        long hours = left % (24 * 3600) / 3600;
        long minutes = left % 3600 / 60;
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分钟";
        } else if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        return minutes + "分钟";
    }

    public static String getDurationTime(Context context, long start, long now) {
        return getDurationTime(context, now - start);
    }

    /**
     * A duration in ms as HH:mm:ss.
     */
    public static String getDurationTime(Context context, long duration) {
        long seconds = Math.max(0, duration / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * A count as shown in lists: 12345 becomes 1.2万.
     */
    public static String getShortCount(Context context, int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1f万", count / 10000f);
    }

    public static synchronized BitmapUtils getBitmapUtils(Context context) {
        if (sBitmapUtils == null) {
            sBitmapUtils = new BitmapUtils(context.getApplicationContext());
        }
        return sBitmapUtils;
    }

    public static void setTextLeftDrawable(Context context, TextView textView, int resId) {
        textView.setCompoundDrawables(getBoundedDrawable(context, resId), null, null, null);
    }

    /**
     * A resId of -1 removes the drawable.
     */
    public static void setTextRightDrawable(Context context, TextView textView, int resId) {
        textView.setCompoundDrawables(null, null, getBoundedDrawable(context, resId), null);
    }

    private static Drawable getBoundedDrawable(Context context, int resId) {
        if (resId == -1) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Starts the system crop of the image at uri to width x height; the result is written to the
     * returned file.
     */
    public static File startPhotoZoom(Activity activity, Uri uri, int width, int height, int requestCode) {
        File output = new File(Environment.getExternalStorageDirectory(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
        return output;
    }

    private static final int SHEET_TAKE_PHOTO = 1;
    private static final int SHEET_SELECT_IMAGE = 2;

    /**
     * The panel to set a thumbnail: a camera shot into imageFileName on the sd card
     * (reqCamera), or an image from the gallery (reqImage).
     */
    public static BottomSheet getSetThumbBottomPanel(final Activity activity, final String imageFileName,
                                                     final int reqCamera, final int reqImage) {
        return new BottomSheet.Builder(activity).title("设置封面")
                .sheet(SHEET_TAKE_PHOTO, "拍照")
                .sheet(SHEET_SELECT_IMAGE, "从相册选择")
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == SHEET_TAKE_PHOTO) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imageFileName)));
                            activity.startActivityForResult(intent, reqCamera);
                        } else if (which == SHEET_SELECT_IMAGE) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(intent, reqImage);
                        }
                    }
                }).build();
    }

    public static void showUserInfo(Context context, String userName) {
        Intent intent = new Intent(context, FriendsUserInfoActivity.class);
        intent.putExtra("extra_user_id", userName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Shares to "weibo", "qq", "weixin" (a chat) or "weixin_circle" (moments).
     */
    public static void shareContent(final Context context, String platform, ShareContent content) {
        ShareManager.share(platform, content, new PlatformActionListener() {
            @Override
            public void onComplete(Bundle data) {
                SingleToast.show(context, "分享成功");
            }

            @Override
            public void onError() {
                SingleToast.show(context, "分享失败");
            }

            @Override
            public void onCancel() {
                SingleToast.show(context, "分享已取消");
            }
        });
    }

    /**
     * Counts a use of a screen, a button or an API: written to the log.
     */
    public static void statisticEvent(Context context, String eventId) {
        Logger.d(TAG, "event: " + eventId);
    }
}
