/*
 * Describes a question's body as text plus large-image, thumbnail and video lists, parceled as a
 * nested object inside Question. The Parcel constructor and writeToParcel handle the four fields
 * in the same order.
 */
package com.ss.android.wenda.api.entity.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.feed.VideoInfo;

import java.util.ArrayList;

public class ContentDesc implements Parcelable  {
    public static final Creator<ContentDesc> CREATOR
            = new Creator<ContentDesc>() {
        public ContentDesc[] newContentDescArray(int size) {
            return new ContentDesc[size];
        }

        public ContentDesc createContentDesc(Parcel in) {
            return new ContentDesc(in);
        }

        @Override
        public ContentDesc createFromParcel(Parcel source) {
            return createContentDesc(source);
        }

        @Override
        public ContentDesc[] newArray(int size) {
            return newContentDescArray(size);
        }
    };

    public String text;
    /**
     * The fields are declared as concrete ArrayList types to match what createTypedArrayList
     * returns, so they can be assigned directly.
     */
    public ArrayList<Image> large_image_list;
    public ArrayList<Image> thumb_image_list;
    public ArrayList<VideoInfo> video_list;

    protected ContentDesc(Parcel in) {
        text = in.readString();
        // Large images are written before thumbnails and both use the Image creator, so reordering
        // only one side would silently swap the two lists on read.
        large_image_list = in.createTypedArrayList(Image.CREATOR);
        thumb_image_list = in.createTypedArrayList(Image.CREATOR);
        video_list = in.createTypedArrayList(VideoInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeTypedList(large_image_list);
        dest.writeTypedList(thumb_image_list);
        dest.writeTypedList(video_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
