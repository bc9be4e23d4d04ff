/*
 * A Parcelable video record whose fields go through a Parcel in the order id, cover picture,
 * duration; the parcel constructor and writeToParcel must keep that order.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

/**
 * A video in an answer or feed cell: its id, cover picture and duration in seconds.
 */
public class VideoInfo implements Parcelable {
    public String video_id;
    public Image cover_pic;
    public int duration;

    protected VideoInfo(Parcel in) {
        video_id = in.readString();
        // Image's class loader lets the nested cover be rebuilt; a cover written as null reads
        // back as null.
        cover_pic = in.readParcelable(Image.class.getClassLoader());
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(video_id);
        // flags are passed on so the cover is written under the same write context as this object.
        dest.writeParcelable(cover_pic, flags);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
