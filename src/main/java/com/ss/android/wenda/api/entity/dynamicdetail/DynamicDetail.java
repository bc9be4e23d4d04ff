/*
 * Wraps a single Dynamic and parcels it as a nested Parcelable.
 */
package com.ss.android.wenda.api.entity.dynamicdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;

public class DynamicDetail implements Parcelable {
    public Dynamic dongtai;


    protected DynamicDetail(Parcel in) {
        // Passing Dynamic's class loader lets Parcel load the concrete class recorded by
        // writeParcelable. A null dongtai written on the other side reads back as null.
        dongtai = in.readParcelable(Dynamic.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(dongtai, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicDetail> CREATOR = new Creator<DynamicDetail>() {
        @Override
        public DynamicDetail createFromParcel(Parcel in) {
            return new DynamicDetail(in);
        }

        @Override
        public DynamicDetail[] newArray(int size) {
            return new DynamicDetail[size];
        }
    };
}
