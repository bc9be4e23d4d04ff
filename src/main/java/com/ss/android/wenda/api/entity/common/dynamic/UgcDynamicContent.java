/*
 * Holds three strings of user-generated post content for Dynamic's ugc_content field: plain
 * content, a rich span string and rich content. They are parceled in that order. Nothing here
 * parses the strings, and any null is written and read back as null.
 */
package com.ss.android.wenda.api.entity.common.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

public class UgcDynamicContent implements Parcelable {

    public String content;
    public String content_rich_span;
    public String rich_content;

    protected UgcDynamicContent(Parcel in) {
        content = in.readString();
        content_rich_span = in.readString();
        rich_content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(content_rich_span);
        dest.writeString(rich_content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UgcDynamicContent> CREATOR = new Creator<UgcDynamicContent>() {
        @Override
        public UgcDynamicContent createFromParcel(Parcel in) {
            return new UgcDynamicContent(in);
        }

        @Override
        public UgcDynamicContent[] newArray(int size) {
            return new UgcDynamicContent[size];
        }
    };
}
