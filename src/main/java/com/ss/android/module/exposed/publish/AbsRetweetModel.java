/*
 * Base parcelable for repost models, holding the origin layout data, the rich-span JSON and the
 * repost text, which Gson maps to the JSON key content. Subclasses must call the Parcel
 * constructor and super.writeToParcel first, because the fields are read back in exactly the order
 * they were written.
 */
package com.ss.android.module.exposed.publish;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public abstract class AbsRetweetModel implements Parcelable, IRetweetModel {
    public RetweetOriginLayoutData data;
    public String content_rich_span;
    @SerializedName("content")
    public String repostContent;

    public AbsRetweetModel() {
    }

    protected AbsRetweetModel(Parcel in) {
        data = in.readParcelable(RetweetOriginLayoutData.class.getClassLoader());
        content_rich_span = in.readString();
        repostContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
        dest.writeString(content_rich_span);
        dest.writeString(repostContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
