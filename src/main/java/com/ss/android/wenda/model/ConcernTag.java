/*
 * Describes a tag with id, name and schema strings, and moves it through a Parcel as three strings
 * in a fixed order. Equality and hashing use only mCid, so hash-based collections treat tags with
 * the same id as one tag.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConcernTag implements Parcelable{
    public String mCid;
    public String mName;
    public String mSchema;

    public ConcernTag() {}

    protected ConcernTag(Parcel in) {
        mCid = in.readString();
        mName = in.readString();
        mSchema = in.readString();
    }

    public static final Creator<ConcernTag> CREATOR = new Creator<ConcernTag>() {
        @Override
        public ConcernTag createFromParcel(Parcel in) {
            return new ConcernTag(in);
        }

        @Override
        public ConcernTag[] newArray(int size) {
            return new ConcernTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCid);
        dest.writeString(mName);
        dest.writeString(mSchema);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ConcernTag) {
            ConcernTag tag = (ConcernTag)o;
            // When the other tag's mCid is null the result is false, so a tag without an id never
            // equals any tag, including itself.
            return tag.mCid != null ? tag.mCid.equals(mCid) : false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and the hash uses the same field as equals.
        return mCid == null ? 0 : mCid.hashCode();
    }
}
