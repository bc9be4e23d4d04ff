/*
 * Parcelable view data for the original item shown inside a repost: a url, a single-line text,
 * video and avatar flags, status and display settings, and rich-span content with a prefix. The
 * Parcel constructor and writeToParcel must list the fields in the same order. Booleans travel as
 * one byte each, and strings and ints use the matching Parcel calls.
 */
package com.ss.android.module.exposed.publish;

import android.os.Parcel;
import android.os.Parcelable;

public class RetweetOriginLayoutData implements Parcelable{
    /**
     * Creator required by Parcelable; AbsRetweetModel's readParcelable call reaches the Parcel
     * constructor through it.
     */
    public static final Creator<RetweetOriginLayoutData> CREATOR = new Creator<RetweetOriginLayoutData>() {
        public RetweetOriginLayoutData parseLayoutData(Parcel parcel) {
            return new RetweetOriginLayoutData(parcel);
        }

        public RetweetOriginLayoutData[] newLayoutDataArray(int count) {
            return new RetweetOriginLayoutData[count];
        }

        @Override
        public RetweetOriginLayoutData createFromParcel(Parcel in) {
            return parseLayoutData(in);
        }

        @Override
        public RetweetOriginLayoutData[] newArray(int size) {
            return newLayoutDataArray(size);
        }
    };

    public String mUrl;
    public String mSingleLineText;
    public boolean isVideo;
    /**
     * status and showOrigin are 1 for a new instance; the Parcel constructor overwrites both with
     * the written values.
     */
    public int status = 1;
    public int showOrigin = 1;
    public String showTips;
    public boolean isUserAvatar;
    public int type;
    public String contentRichSpan;
    public String content;
    public String contentPrefix;

    public RetweetOriginLayoutData() {

    }

    protected RetweetOriginLayoutData(Parcel parcel) {
        mUrl = parcel.readString();
        mSingleLineText = parcel.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        isVideo = parcel.readByte() != 0x00;
        status = parcel.readInt();
        showOrigin = parcel.readInt();
        showTips = parcel.readString();
        isUserAvatar = parcel.readByte() != 0x00;
        type = parcel.readInt();
        contentRichSpan = parcel.readString();
        content = parcel.readString();
        contentPrefix = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mUrl);
        parcel.writeString(mSingleLineText);
        parcel.writeByte((byte) (isVideo ? 0x01 : 0x00));
        parcel.writeInt(status);
        parcel.writeInt(showOrigin);
        parcel.writeString(showTips);
        parcel.writeByte((byte) (isUserAvatar ? 0x01 : 0x00));
        parcel.writeInt(type);
        parcel.writeString(contentRichSpan);
        parcel.writeString(content);
        parcel.writeString(contentPrefix);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
