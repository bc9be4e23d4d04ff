/*
 * Carries only a ShareInfo and moves it through an Android Parcel by delegating to ShareInfo's own
 * Parcelable support.
 */
package com.ss.android.wenda.api.entity.friends;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.ShareInfo;

public class MineShareDataResponse implements Parcelable {

    public ShareInfo share_data;

    protected MineShareDataResponse(Parcel in) {
        // A null share_data is written as a null marker and read back as null.
        share_data = in.readParcelable(ShareInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(share_data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MineShareDataResponse> CREATOR =
            new Creator<MineShareDataResponse>() {
                @Override
                public MineShareDataResponse createFromParcel(Parcel in) {
                    return new MineShareDataResponse(in);
                }

                @Override
                public MineShareDataResponse[] newArray(int size) {
                    return new MineShareDataResponse[size];
                }
            };
}
