/*
 * Pairs an Image with the address of its original picture so both can travel in a Parcel. The
 * Parcel constructor reads the image first and then the string, which is the same order that
 * writeToParcel writes them.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

public class CompressedImageInfo implements Parcelable {
    public Image mImage;
    public String mOriginUrl;
    public CompressedImageInfo(Image image, String originUrl) {
        mImage = image;
        mOriginUrl = originUrl;
    }

    protected CompressedImageInfo(Parcel in) {
        // readParcelable needs a class loader that can find Image, or the nested object cannot be
        // rebuilt.
        mImage = in.readParcelable(Image.class.getClassLoader());
        mOriginUrl = in.readString();
    }

    public static final Creator<CompressedImageInfo> CREATOR = new Creator<CompressedImageInfo>() {
        @Override
        public CompressedImageInfo createFromParcel(Parcel in) {
            return new CompressedImageInfo(in);
        }

        @Override
        public CompressedImageInfo[] newArray(int size) {
            return new CompressedImageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mImage, flags);
        dest.writeString(mOriginUrl);
    }
}
