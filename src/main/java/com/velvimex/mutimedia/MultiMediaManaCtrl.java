package com.velvimex.mutimedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the media files (pictures and videos) kept in a folder.
 */
public class MultiMediaManaCtrl {

    private static MultiMediaManaCtrl sInstance;

    public static synchronized MultiMediaManaCtrl getInstance() {
        if (sInstance == null) {
            sInstance = new MultiMediaManaCtrl();
        }
        return sInstance;
    }

    /**
     * The paths of the folder's picture and video files, sorted by name; empty when the folder is
     * missing.
     */
    public ArrayList<String> getFileList(String dir) {
        ArrayList<String> files = new ArrayList<String>();
        File[] entries = dir == null ? null : new File(dir).listFiles();
        if (entries == null) {
            return files;
        }
        Arrays.sort(entries);
        for (File entry : entries) {
            if (entry.isFile() && MediaFileAdapter.isMediaFile(entry.getName())) {
                files.add(entry.getAbsolutePath());
            }
        }
        return files;
    }
}
