/*
 * A parcelable tag made of an id, a name and a schema string. Identity for equals and hashCode is
 * the id alone, so collections treat tags with the same id as one.
 */
package com.ss.android.wenda.tiwen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConcernTag implements Parcelable {
    public String mCid;// 标签id
    public String mName;// 标签名称
    public String mSchema;

    public ConcernTag() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them; changing one order without
     * the other swaps the fields.
     */
    protected ConcernTag(Parcel in) {
        mCid = in.readString();
        mName = in.readString();
        mSchema = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCid);
        dest.writeString(mName);
        dest.writeString(mSchema);
    }

    @Override
    public int describeContents() {
        return 0;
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

    /**
     * True only when the other object is a ConcernTag with a non-null mCid equal to this mCid;
     * name and schema are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConcernTag)) {
            return false;
        }
        ConcernTag tag = (ConcernTag) o;
        if (tag.mCid == null) {
            return false;
        }
        return tag.mCid.equals(mCid);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, matching equals, which compares ids only.
        if (mCid == null) {
            return 0;
        }
        return mCid.hashCode();
    }
}
