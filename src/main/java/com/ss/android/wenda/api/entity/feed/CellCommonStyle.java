/*
 * Holds two int style flags for a feed cell and parcels them as two ints in a fixed order.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

public class CellCommonStyle implements Parcelable {
    public int is_on_top;
    public int is_light_answer;


    /**
     * Reads is_on_top and then is_light_answer, the same order writeToParcel uses. Swapping either
     * side alone would swap the two values.
     */
    protected CellCommonStyle(Parcel in) {
        is_on_top = in.readInt();
        is_light_answer = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(is_on_top);
        dest.writeInt(is_light_answer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CellCommonStyle> CREATOR = new Creator<CellCommonStyle>() {
        @Override
        public CellCommonStyle createFromParcel(Parcel in) {
            return new CellCommonStyle(in);
        }

        @Override
        public CellCommonStyle[] newArray(int size) {
            return new CellCommonStyle[size];
        }
    };
}
