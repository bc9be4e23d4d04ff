/*
 * Paging metadata (more flag, cursor, total) that Gson fills from JSON and that can pass between
 * Android components as a Parcelable.
 */
package com.ss.android.wenda.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BaseCursorResponse implements Parcelable {

    /**
     * An int rather than a boolean, mapped from the has_more JSON key.
     */
    @SerializedName("has_more")
    public int hasMore;
    public long cursor;
    public int total;

    /**
     * Reads in the same order writeToParcel writes (int, long, int); changing either order
     * corrupts the values.
     */
    protected BaseCursorResponse(Parcel in) {
        hasMore = in.readInt();
        cursor = in.readLong();
        total = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasMore);
        dest.writeLong(cursor);
        dest.writeInt(total);
    }

    public static final Parcelable.Creator<BaseCursorResponse> CREATOR = new Parcelable.Creator<BaseCursorResponse>() {
        @Override
        public BaseCursorResponse createFromParcel(Parcel in) {
            return new BaseCursorResponse(in);
        }

        @Override
        public BaseCursorResponse[] newArray(int size) {
            return new BaseCursorResponse[size];
        }
    };
}
