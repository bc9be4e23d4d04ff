/*
 * Holds five lists of Image at different sizes and moves them through an Android Parcel using
 * Image.CREATOR. The five lists are written and read in one fixed order: large, medium, small,
 * three, thumb.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

import java.util.List;

public class WendaImage implements Parcelable {

    public List<Image> large_image_list;

    public List<Image> medium_image_list;

    public List<Image> small_image_list;

    public List<Image> three_image_list;

    public List<Image> thumb_image_list;

    /**
     * Each list is rebuilt as an ArrayList; a list that was null when written comes back as null,
     * so callers must not assume any of the five is present.
     */
    protected WendaImage(Parcel in) {
        large_image_list = in.createTypedArrayList(Image.CREATOR);
        medium_image_list = in.createTypedArrayList(Image.CREATOR);
        small_image_list = in.createTypedArrayList(Image.CREATOR);
        three_image_list = in.createTypedArrayList(Image.CREATOR);
        thumb_image_list = in.createTypedArrayList(Image.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeTypedList writes the length first and then the elements, which is why the
        // order of the five calls must match the constructor.
        dest.writeTypedList(large_image_list);
        dest.writeTypedList(medium_image_list);
        dest.writeTypedList(small_image_list);
        dest.writeTypedList(three_image_list);
        dest.writeTypedList(thumb_image_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WendaImage> CREATOR = new Creator<WendaImage>() {
        @Override
        public WendaImage createFromParcel(Parcel in) {
            return new WendaImage(in);
        }

        @Override
        public WendaImage[] newArray(int size) {
            return new WendaImage[size];
        }
    };

}
