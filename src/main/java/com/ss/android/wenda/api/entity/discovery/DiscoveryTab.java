/*
 * Holds one discovery tab's display text, jump schema and integer type, and moves them across
 * Android Parcels. writeToParcel and the Parcel constructor must use the same field order (text,
 * schema, tab_type). CREATOR is what the platform calls to rebuild single instances and arrays.
 */
package com.ss.android.wenda.api.entity.discovery;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscoveryTab implements Parcelable {

    public String text;               /* 显示文案 */
    public String schema;             /* 跳转schema */
    public int tab_type;              /* 类型 */

    /**
     * Fields are read back in write order; any mismatch would shift values into the wrong fields.
     */
    protected DiscoveryTab(Parcel in) {
        text = in.readString();
        schema = in.readString();
        tab_type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(schema);
        dest.writeInt(tab_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiscoveryTab> CREATOR = new Creator<DiscoveryTab>() {
        @Override
        public DiscoveryTab createFromParcel(Parcel in) {
            return new DiscoveryTab(in);
        }

        @Override
        public DiscoveryTab[] newArray(int size) {
            return new DiscoveryTab[size];
        }
    };
}
