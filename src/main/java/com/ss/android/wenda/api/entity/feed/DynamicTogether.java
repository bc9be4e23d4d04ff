/*
 * Groups a label text with a list of FeedCell entries and a boolean flag, and parcels them as a
 * string, a typed list and a byte.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DynamicTogether implements Parcelable {
    public String text;
    public ArrayList<FeedCell> cell_list;
    /**
     * Parcelled as one byte, so its value survives a round trip along with the text and the list.
     */
    public boolean mIsExpand;

    protected DynamicTogether(Parcel in) {
        text = in.readString();
        // Each element is rebuilt with FeedCell.CREATOR. The list must be read between text and
        // the flag, because that is where writeToParcel writes it.
        cell_list = in.createTypedArrayList(FeedCell.CREATOR);
        mIsExpand = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeTypedList(cell_list);
        dest.writeByte((byte) (mIsExpand ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicTogether> CREATOR = new Creator<DynamicTogether>() {
        @Override
        public DynamicTogether createFromParcel(Parcel in) {
            return new DynamicTogether(in);
        }

        @Override
        public DynamicTogether[] newArray(int size) {
            return new DynamicTogether[size];
        }
    };
}
