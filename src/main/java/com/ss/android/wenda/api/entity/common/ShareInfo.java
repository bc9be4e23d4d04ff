/*
 * Plain share data filled either by Gson or from a Parcel; the parcel constructor and
 * writeToParcel move the five strings in one fixed order and must keep it the same.
 */
package com.ss.android.wenda.api.entity.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the server gives for sharing an item ("share_data"): title, text, link, image and source.
 */
public class ShareInfo implements Parcelable {
    public String title;
    public String content;
    public String share_url;
    public String image_url;
    public String share_source;

    /**
     * The empty constructor gives parsing code, such as the Gson call in CommonBrowserFragment, an
     * object to fill field by field.
     */
    public ShareInfo() {
    }

    protected ShareInfo(Parcel in) {
        title = in.readString();
        content = in.readString();
        share_url = in.readString();
        image_url = in.readString();
        share_source = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(share_url);
        dest.writeString(image_url);
        dest.writeString(share_source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
