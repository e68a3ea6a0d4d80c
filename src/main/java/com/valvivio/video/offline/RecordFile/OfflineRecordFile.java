/*
 * Allocates storage paths for new offline recordings, measures free space, writes a video
 * thumbnail and deletes a recording's files. allocRecordFile uses external storage when it has at
 * least 128 MB free, otherwise the data directory, and builds .mp4 and .png paths under a record
 * subdirectory, named after a random 16-character id.
 */
package com.valvivio.video.offline.RecordFile;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.valvivio.video.offline.general.BaseType;
import com.valvivio.video.offline.general.RecordFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OfflineRecordFile {

    /**
     * 128*1024*1024 = 134,217,728 bytes; this value fits in int arithmetic before widening to
     * long.
     */
    public static final long MAX_RECORD_SIZE = 128*1024*1024; //128M
    public static final String RECORD_PATH = "/ylbrecord";

    public static RecordFileEntity allocRecordFile() {
        File recordpathfile = null;
        RecordFileEntity rf = null;

        recordpathfile = Environment.getExternalStorageDirectory();
        // With, say, 100 MB free on external storage, the data directory is tried next; if it also
        // has less than 128 MB, null is returned.
        if (getRecordPathSize(recordpathfile) < MAX_RECORD_SIZE) {
            recordpathfile = Environment.getDataDirectory();
            if (getRecordPathSize(recordpathfile) < MAX_RECORD_SIZE) {
                return rf;
            }
        }

        String recordPath = recordpathfile.getAbsolutePath() + RECORD_PATH;
        File recordpath = new File(recordPath);
        // Returns null if the directory neither exists nor can be created; mkdir creates only the
        // last path level.
        if (recordpath.exists() || recordpath.mkdir()) {
            rf = new RecordFileEntity();
            // The random id is the base name of both the video file and its thumbnail.
            rf.fileid = BaseType.getRandomString(16);
            rf.filename = rf.fileid + ".mp4";
            rf.filepath = recordpath.getAbsolutePath() + "/" + rf.fileid + ".mp4";
            rf.thumbpath = recordpath.getAbsolutePath() + "/" + rf.fileid + ".png";
        }

        return rf;
    }

    public static void deleteOfflineFile(RecordFileEntity rf) {
        File file = new File(rf.filepath);
        // Delete results are ignored, so missing files are simply skipped.
        file.delete();

        File thumb = new File(rf.thumbpath);
        thumb.delete();
    }

    public static long getRecordPathSize(File storagePath) {
        StatFs statFs = new StatFs(storagePath.getPath());
        // Free bytes are available blocks times block size, multiplied as long values.
        long nBlockSize = statFs.getBlockSize();
        long nAvailaBlock = statFs.getAvailableBlocks();
        return nAvailaBlock * nBlockSize;
    }

    public static boolean saveRecordFileThumb(RecordFileEntity rf) {
        // A micro-size frame is taken from the video; if none can be made, false is returned.
        Bitmap mBitmap = ThumbnailUtils.createVideoThumbnail(rf.filepath, MediaStore.Video.Thumbnails.MICRO_KIND);
        if (mBitmap == null) {
            return false;
        }
        File f = new File(rf.thumbpath);
        try {
            f.createNewFile();
            //write the bytes in file
            FileOutputStream fOut = new FileOutputStream(f);
            try {
                // PNG is lossless, so the quality argument has no effect; the stream is closed in
                // finally even if writing fails.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
