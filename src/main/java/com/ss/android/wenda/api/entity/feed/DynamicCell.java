/*
 * Wraps a Dynamic with its DynamicShowStyle and a DynamicTogether group, and parcels all three as
 * nested Parcelables in one fixed order.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicShowStyle;

public class DynamicCell implements Parcelable {
    public Dynamic dongtai;
    public DynamicShowStyle show_style;
    public DynamicTogether together_cell;

    protected DynamicCell(Parcel in) {
        // Each nested object is rebuilt with its own class loader. A null written for any of them
        // comes back null, so show_style or together_cell may be absent after unparceling.
        dongtai = in.readParcelable(Dynamic.class.getClassLoader());
        show_style = in.readParcelable(DynamicShowStyle.class.getClassLoader());
        together_cell = in.readParcelable(DynamicTogether.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(dongtai, flags);
        dest.writeParcelable(show_style, flags);
        dest.writeParcelable(together_cell, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicCell> CREATOR = new Creator<DynamicCell>() {
        @Override
        public DynamicCell createFromParcel(Parcel in) {
            return new DynamicCell(in);
        }

        @Override
        public DynamicCell[] newArray(int size) {
            return new DynamicCell[size];
        }
    };
}
