/*
 * A topic tag attached to a question, holding an id, a display name and a schema, passed between
 * components as a Parcelable. Question keeps a list of these and parcels it with writeTypedList
 * and ConcernTag.CREATOR.
 */
package com.ss.android.wenda.api.entity.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ConcernTag implements Parcelable  {
    public static final Creator<ConcernTag> CREATOR
            = new Creator<ConcernTag>() {
        public ConcernTag[] newConcernTagArray(int size) {
            return new ConcernTag[size];
        }

        public ConcernTag createConcernTag(Parcel in) {
            return new ConcernTag(in);
        }

        @Override
        public ConcernTag createFromParcel(Parcel source) {
            return createConcernTag(source);
        }

        @Override
        public ConcernTag[] newArray(int size) {
            return newConcernTagArray(size);
        }
    };

    public String concern_id;
    public String name;
    public String schema;

    /**
     * The three strings are read back in the order writeToParcel writes them (id, name, then
     * schema); nulls round-trip as null.
     */
    protected ConcernTag(Parcel in) {
        concern_id = in.readString();
        name = in.readString();
        schema = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(concern_id);
        dest.writeString(name);
        dest.writeString(schema);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
