package com.valvivio.video.offline.general;

import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers shared by the offline recording and upload code: logging, time strings, file size,
 * MD5 and random ids.
 */
public final class BaseType {

    private static final String TAG = "BaseType";
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new SecureRandom();

    private BaseType() {
    }

    public static void log(String msg) {
        Logger.d(TAG, msg);
    }

    /**
     * Now as yyyy-MM-dd HH:mm:ss.
     */
    public static String getCurrentTimeString() {
        return Utils.formatToServerDate(System.currentTimeMillis());
    }

    public static String getCurrentTimeString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * True when the whole text is a real date and time in the pattern.
     */
    public static boolean isValidTimeString(String pattern, String text) {
        if (text == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        return format.parse(text, pos) != null && pos.getIndex() == text.length();
    }

    /**
     * The file's length in bytes, 0 when it does not exist.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : 0L;
    }

    /**
     * Lower-case hex MD5 of the file's content, null when it cannot be read.
     */
    public static String getFileMD5String(String path) {
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md5.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.e(TAG, "md5 of " + path + " failed", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Letters and digits only, so the result can name files.
     */
    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }
}
