/*
 * A video attachment, filled by setters or copied from AlbumHelper.VideoInfo. It can travel both
 * as Serializable, through MediaAttachment, and as Parcelable. For Parcelable, the Parcel
 * constructor and writeToParcel must agree on the order and type of the six fields.
 */
package com.ss.android.media.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.media.image.AlbumHelper;

/**
 * A picked or recorded video: its file, duration (ms), size in pixels, cover and how it was made
 * ("shooting" or "localfile").
 */
public class VideoAttachment extends MediaAttachment implements Parcelable {
    private static final long serialVersionUID = 1L;

    private String videoPath;
    private long duration;
    private int width;
    private int height;
    private String createType;
    private String coverPath;

    public VideoAttachment() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: path, duration, width, height, create type,
     * cover. Changing one side without the other shifts every later field.
     */
    protected VideoAttachment(Parcel in) {
        videoPath = in.readString();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        createType = in.readString();
        coverPath = in.readString();
    }

    /**
     * Copies only path, duration and size; the create type and cover stay null until the caller
     * sets them.
     */
    public static VideoAttachment createVideoAttachment(AlbumHelper.VideoInfo info) {
        VideoAttachment attachment = new VideoAttachment();
        attachment.setVideoPath(info.getVideoPath());
        attachment.setDuration(info.getDuration());
        attachment.setWidth(info.getWidth());
        attachment.setHeight(info.getHeight());
        return attachment;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getCreateType() {
        return createType;
    }

    public void setCreateType(String createType) {
        this.createType = createType;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    @Override
    public String getAttachmentPath() {
        return videoPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoPath);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(createType);
        dest.writeString(coverPath);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR; it delegates to the Parcel constructor.
     */
    public static final Creator<VideoAttachment> CREATOR = new Creator<VideoAttachment>() {
        @Override
        public VideoAttachment createFromParcel(Parcel source) {
            return new VideoAttachment(source);
        }

        @Override
        public VideoAttachment[] newArray(int size) {
            return new VideoAttachment[size];
        }
    };

    @Override
    public String toString() {
        return "VideoAttachment{" + videoPath + ", " + duration + "ms, " + width + "x" + height + ", " + createType + "}";
    }
}
