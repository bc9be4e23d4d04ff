/*
 * Parcelable creator for MsgTabBadgeInfo that delegates to its Parcel constructor and builds
 * arrays of the requested size.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgTabBadgeInfoCreator implements Parcelable.Creator<MsgTabBadgeInfo> {
    @Override
    public MsgTabBadgeInfo createFromParcel(Parcel in) {
        return new MsgTabBadgeInfo(in);
    }

    @Override
    public MsgTabBadgeInfo[] newArray(int size) {
        return new MsgTabBadgeInfo[size];
    }
}
