/*
 * Holds two ints, start and offset, and parcels them in that order.
 */
package com.ss.android.wenda.api.entity.search;

import android.os.Parcel;
import android.os.Parcelable;

public class HighLight implements Parcelable {
    public int start;
    public int offset;

    /**
     * Both are ints, so swapping the reads would not fail: start 3 and offset 5 would come back as
     * start 5 and offset 3.
     */
    protected HighLight(Parcel in) {
        start = in.readInt();
        offset = in.readInt();
    }

    public static final Creator<HighLight> CREATOR = new Creator<HighLight>() {
        @Override
        public HighLight createFromParcel(Parcel in) {
            return new HighLight(in);
        }

        @Override
        public HighLight[] newArray(int size) {
            return new HighLight[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(offset);
    }
}
