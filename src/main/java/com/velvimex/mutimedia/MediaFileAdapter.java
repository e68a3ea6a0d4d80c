/*
 * Adapts a list of file paths to grid cells, each showing the file name and a bitmap preview
 * decoded while the row is bound. Videos are recognised by extension and get a frame thumbnail.
 * Every other path is decoded as an image, shrunk by a sample size worked out from its header so
 * the preview stays small.
 */
package com.velvimex.mutimedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miteto.roadmonitor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells for media files: a small preview (picture or video frame) and the file name.
 */
public class MediaFileAdapter extends BaseAdapter {

    private static final int THUMB_SIZE = 160;

    private Context mContext;
    private ArrayList<String> mFiles;

    public MediaFileAdapter(Context context, ArrayList<String> files) {
        mContext = context;
        mFiles = files;
    }

    static boolean isMediaFile(String name) {
        // Extension checks ignore case and look only at the end of the name, so "A.JPG" counts and
        // "a.jpg.txt" does not.
        return isVideo(name) || name.toLowerCase().matches(".*\\.(jpg|jpeg|png|bmp)$");
    }

    private static boolean isVideo(String name) {
        return name.toLowerCase().matches(".*\\.(mp4|3gp|avi)$");
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_media_file, parent, false);
        }
        String path = mFiles.get(position);
        ((TextView) convertView.findViewById(R.id.media_file_name_tv)).setText(new File(path).getName());
        ((ImageView) convertView.findViewById(R.id.media_file_thumb_iv)).setImageBitmap(getThumb(path));
        return convertView;
    }

    private Bitmap getThumb(String path) {
        if (isVideo(path)) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the width and height, not the pixels.
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 image gives 4000 / 160 = 25, while images up to 319 px on their
        // longer side give 1 and are decoded at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
