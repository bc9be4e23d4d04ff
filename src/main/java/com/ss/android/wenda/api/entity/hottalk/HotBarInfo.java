/*
 * Holds one activity entry, an image and a title, and carries it across Android parcels. The
 * constructor reads the fields in exactly the order writeToParcel writes them, so the two must
 * change together.
 */
package com.ss.android.wenda.api.entity.hottalk;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

public class HotBarInfo implements Parcelable {

    public static final Creator<HotBarInfo> CREATOR = new Creator<HotBarInfo>() {
        @Override
        public HotBarInfo[] newArray(int size) {
            return new HotBarInfo[size];
        }

        @Override
        public HotBarInfo createFromParcel(Parcel in) {
            return new HotBarInfo(in);
        }
    };
    /**
     * activity image
     */
    public Image image;
    /**
     * activity name
     */
    public String title;

    protected HotBarInfo(Parcel in) {
        // A null image is written as null by writeParcelable and is read back here as null.
        this.image = (Image) in.readParcelable(Image.class.getClassLoader());
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.image, flags);
        dest.writeString(this.title);
    }
}
