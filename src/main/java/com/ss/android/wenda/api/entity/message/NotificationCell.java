/*
 * Carries one notification entry by adding a cell type and id, which Gson fills from "cell_type"
 * and "cell_id", to the fields of BaseMsgCell. It crosses a Parcel by writing the parent's data
 * first and then these two fields.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class NotificationCell extends BaseMsgCell {

    @SerializedName("cell_type")
    public int cellType;
    @SerializedName("cell_id")
    public String cellId;

    /**
     * Reads in the same order writeToParcel writes: parent state, then cellType, then cellId.
     * Changing one order without the other shifts every later read.
     */
    protected NotificationCell(Parcel in) {
        super(in);
        cellType = in.readInt();
        cellId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(cellType);
        dest.writeString(cellId);
    }

    public static final Creator<NotificationCell> CREATOR = new Creator<NotificationCell>() {
        @Override
        public NotificationCell createFromParcel(Parcel in) {
            return new NotificationCell(in);
        }

        @Override
        public NotificationCell[] newArray(int size) {
            return new NotificationCell[size];
        }
    };
}
