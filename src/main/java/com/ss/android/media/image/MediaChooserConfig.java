/*
 * Holds the options for a media chooser and carries them between components as a Parcelable. The
 * options are a header switch, multi-select, per-type selection limits, a mode number, and video
 * duration and size bounds. writeToParcel and the Parcel constructor move the eight fields in one
 * fixed order, so any new field must be added at the same place in both. Builder keeps its own
 * copy of the same defaults, and build() copies them into a fresh instance through the setters.
 * Those setters stay public, so a built config can still be changed afterwards.
 */
package com.ss.android.media.image;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaChooserConfig implements Parcelable{

    private boolean showHeader = true;
    private boolean multiSelect = true;
    private int maxImageSelectCount = 9;
    private int maxVideoSelectCount = 1;

    /**
     * Stored and passed through as a plain int; no values are checked here.
     */
    private int mediaChooserMode = 1;
    //使用毫秒
    private int videoMaxDuration = 15 * 60 * 1000;
    /**
     * 3 × 1000 = 3,000 ms, which is three seconds.
     */
    private int videoMinDuration = 3 * 1000;

    /**
     * 250 × 1024 × 1024 = 262,144,000, which still fits in an int, so limits above
     * Integer.MAX_VALUE cannot be held by this field.
     */
    private int videoMaxLength = 250 * 1024 * 1024;

    /**
     * Leaves every field at its declared default; build() starts from this and then overwrites all
     * eight fields.
     */
    protected MediaChooserConfig() {
    }

    protected MediaChooserConfig(Parcel in) {
        // Booleans travel as single bytes, and any non-zero byte reads as true, matching the 1 or
        // 0 written by writeToParcel.
        showHeader = in.readByte() != 0;
        multiSelect = in.readByte() != 0;
        maxImageSelectCount = in.readInt();
        maxVideoSelectCount = in.readInt();
        mediaChooserMode = in.readInt();
        videoMaxDuration = in.readInt();
        videoMinDuration = in.readInt();
        videoMaxLength = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (showHeader ? 1 : 0));
        dest.writeByte((byte) (multiSelect ? 1 : 0));
        dest.writeInt(maxImageSelectCount);
        dest.writeInt(maxVideoSelectCount);
        dest.writeInt(mediaChooserMode);
        dest.writeInt(videoMaxDuration);
        dest.writeInt(videoMinDuration);
        dest.writeInt(videoMaxLength);
    }

    @Override
    public int describeContents() {
        // 0 because the written content is only primitives, with no file descriptors.
        return 0;
    }

    /**
     * 显示header
     */
    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * 开启多选
     */
    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * 最大图片选择数量
     */
    public int getMaxImageSelectCount() {
        return maxImageSelectCount;
    }

    public void setMaxImageSelectCount(int maxImageSelectCount) {
        this.maxImageSelectCount = maxImageSelectCount;
    }

    /**
     * 最大视频选择数量
     */
    public int getMaxVideoSelectCount() {
        return maxVideoSelectCount;
    }

    public void setMaxVideoSelectCount(int maxVideoSelectCount)
    {
        this.maxVideoSelectCount = maxVideoSelectCount;
    }


    /**
     * 获取媒体选择模式
     */
    public int getMediaChooserMode(){
        return mediaChooserMode;
    }

    /**
     * 设置媒体选择模式
     */
    public void setMediaChooserMode(int mediaChooserMode){
        this.mediaChooserMode = mediaChooserMode;
    }

    /**
     * Sum of both per-type limits with no mode check, so the defaults give 9 + 1 = 10.
     */
    public int getMaxMediaSelectCount(){
        return maxImageSelectCount + maxVideoSelectCount;
    }

    public int getVideoMaxDuration() {
        return videoMaxDuration;
    }

    public void setVideoMaxDuration(int videoMaxDuration) {
        this.videoMaxDuration = videoMaxDuration;
    }

    public int getVideoMaxLength() {
        return videoMaxLength;
    }

    public void setVideoMaxLength(int videoMaxLength) {
        this.videoMaxLength = videoMaxLength;
    }


    public int getVideoMinDuration() {
        return videoMinDuration;
    }

    public void setVideoMinDuration(int videoMinDuration) {
        this.videoMinDuration = videoMinDuration;
    }


    /**
     * The Parcelable convention looks this static field up by the name CREATOR; createFromParcel
     * delegates to the Parcel constructor, so the read order lives in one place.
     */
    public static final Parcelable.Creator<MediaChooserConfig> CREATOR = new Parcelable.Creator<MediaChooserConfig>() {

        @Override
        public MediaChooserConfig createFromParcel(Parcel source) {
            return new MediaChooserConfig(source);
        }

        @Override
        public MediaChooserConfig[] newArray(int size) {
            return new MediaChooserConfig[size];
        }
    };

    /**
     * These defaults repeat those of the outer class, so changing one without the other makes a
     * built config differ from a directly constructed one.
     */
    public static class Builder {
        private boolean showHeader = true;
        private boolean multiSelect = true;
        private int maxImageSelectCount = 9;
        private int maxVideoSelectCount = 1;
        private int mediaChooserMode = 1;
        private int videoMaxDuration = 15 * 60 * 1000;
        private int videoMinDuration = 3 * 1000;
        private int videoMaxLength = 250 * 1024 * 1024;

        /**
         * Being private makes create() the only way to obtain a Builder.
         */
        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setShowHeader(boolean showHeader) {
            this.showHeader = showHeader;
            return this;
        }

        public Builder setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder setMaxImageSelectCount(int maxImageSelectCount) {
            this.maxImageSelectCount = maxImageSelectCount;
            return this;
        }

        public Builder setMaxVideoSelectCount(int maxVideoSelectCount)
        {
            this.maxVideoSelectCount = maxVideoSelectCount;
            return this;
        }

        public Builder setMediaChooserMode(int mediaChooserMode){
            this.mediaChooserMode = mediaChooserMode;
            return this;
        }

        public Builder setVideoMaxDuration(int videoMaxDuration) {
            this.videoMaxDuration = videoMaxDuration;
            return this;
        }

        public Builder setVideoMinDuration(int videoMinDuration) {
            this.videoMinDuration = videoMinDuration;
            return this;
        }

        public Builder setVideoMaxLength(int videoMaxLength) {
            this.videoMaxLength = videoMaxLength;
            return this;
        }
        /**
         * Every field is copied, so a built config never relies on the outer class's defaults.
         */
        public MediaChooserConfig build() {
            MediaChooserConfig c = new MediaChooserConfig();
            c.setShowHeader(showHeader);
            c.setMultiSelect(multiSelect);
            c.setMaxImageSelectCount(maxImageSelectCount);
            c.setMaxVideoSelectCount(maxVideoSelectCount);
            c.setMediaChooserMode(mediaChooserMode);
            c.setVideoMaxDuration(videoMaxDuration);
            c.setVideoMinDuration(videoMinDuration);
            c.setVideoMaxLength(videoMaxLength);
            return c;
        }
    }
}
