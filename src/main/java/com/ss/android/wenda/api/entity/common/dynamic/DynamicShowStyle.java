/*
 * Parcels a single int, content_line, for a post's display style. writeToParcel and the
 * constructor each touch only that int, so a new field must be added to both methods in the same
 * position.
 */
package com.ss.android.wenda.api.entity.common.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicShowStyle implements Parcelable {

    public int content_line;

    protected DynamicShowStyle(Parcel in) {
        content_line = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(content_line);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicShowStyle> CREATOR = new Creator<DynamicShowStyle>() {
        @Override
        public DynamicShowStyle createFromParcel(Parcel in) {
            return new DynamicShowStyle(in);
        }

        @Override
        public DynamicShowStyle[] newArray(int size) {
            return new DynamicShowStyle[size];
        }
    };
}
