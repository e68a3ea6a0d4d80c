/*
 * Holds a topic and makes it Parcelable so it can travel in an Intent or a Bundle. writeToParcel
 * writes id, title, description, icon and thumb, and the Parcel constructor, called through
 * CREATOR, reads them back in the same order.
 */
package com.valvivio.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 话题
 */
public class TopicsEntity implements Parcelable {

    private long id;
    private String title;
    private String description;
    private String icon;
    private String thumb;

    /**
     * The no-argument constructor lets an instance be created empty and filled field by field.
     */
    public TopicsEntity() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getThumb() {
        return thumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These writes must match the reads in the Parcel constructor field for field. Swapping
        // two writeString calls would silently swap those two values on the other side.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(thumb);
    }

    protected TopicsEntity(Parcel in) {
        id = in.readLong();
        title = in.readString();
        description = in.readString();
        icon = in.readString();
        thumb = in.readString();
    }

    public static final Creator<TopicsEntity> CREATOR = new Creator<TopicsEntity>() {
        @Override
        public TopicsEntity createFromParcel(Parcel source) {
            return new TopicsEntity(source);
        }

        @Override
        public TopicsEntity[] newArray(int size) {
            return new TopicsEntity[size];
        }
    };
}
