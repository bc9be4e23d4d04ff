/*
 * Message cell for the waiting-to-answer list. It adds no fields, so its CREATOR and writeToParcel
 * reuse the BaseMsgCell Parcel layout. It inherits equality by cursor, which never matches a cell
 * of another subclass.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;

/**
 * 等待我回答列表
 */
public class MsgInvitedCell extends BaseMsgCell {

    public static final Creator<MsgInvitedCell> CREATOR = new Creator<MsgInvitedCell>() {
        @Override
        public MsgInvitedCell[] newArray(int size) {
            return new MsgInvitedCell[size];
        }

        @Override
        public MsgInvitedCell createFromParcel(Parcel in) {
            return new MsgInvitedCell(in);
        }
    };

    protected MsgInvitedCell(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
