/*
 * Holds a post's body text plus the list of topic tags attached to it, and moves both through a
 * Parcel. The text goes first, then the tag list, with each DynamicTag built by
 * DynamicTag.CREATOR.
 */
package com.ss.android.wenda.api.entity.common.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DynamicContent implements Parcelable {
    public String text; //正文内容
    public List<DynamicTag> dongtai_taglist; //需要添加话题的后缀

    protected DynamicContent(Parcel in) {
        text = in.readString();
        // A null tag list is written as length -1 and comes back null, not empty.
        dongtai_taglist = in.createTypedArrayList(DynamicTag.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeTypedList(dongtai_taglist);
    }

    public static final Creator<DynamicContent> CREATOR = new Creator<DynamicContent>() {
        @Override
        public DynamicContent createFromParcel(Parcel in) {
            return new DynamicContent(in);
        }

        @Override
        public DynamicContent[] newArray(int size) {
            return new DynamicContent[size];
        }
    };
}
