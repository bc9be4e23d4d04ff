/*
 * A concrete message cell that adds no fields. Its CREATOR builds instances through the base
 * Parcel constructor and writeToParcel delegates entirely to BaseMsgCell, so both directions use
 * the base layout.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgCell extends BaseMsgCell implements Parcelable {

    public static final Creator<MsgCell> CREATOR = new Creator<MsgCell>() {
        @Override
        public MsgCell[] newArray(int size) {
            return new MsgCell[size];
        }

        @Override
        public MsgCell createFromParcel(Parcel in) {
            return new MsgCell(in);
        }
    };

    protected MsgCell(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
    }
}
