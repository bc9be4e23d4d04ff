/*
 * Pairs an image with a schema string for one bar entry and parcels them as the image, then the
 * schema. The public no-argument constructor lets callers build an instance with both fields null.
 */
package com.ss.android.wenda.api.entity.oldhottalk;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

public class HotBarInfo implements Parcelable {
    public Image image;
    public String schema;

    public HotBarInfo() {

    }

    /**
     * readParcelable uses Image's class loader so the nested image can be rebuilt, and it returns
     * null when null was written.
     */
    protected HotBarInfo(Parcel in) {
        image = in.readParcelable(Image.class.getClassLoader());
        schema = in.readString();
    }

    public static final Creator<HotBarInfo> CREATOR = new Creator<HotBarInfo>() {
        @Override
        public HotBarInfo createFromParcel(Parcel in) {
            return new HotBarInfo(in);
        }

        @Override
        public HotBarInfo[] newArray(int size) {
            return new HotBarInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(image, flags);
        dest.writeString(schema);
    }
}
