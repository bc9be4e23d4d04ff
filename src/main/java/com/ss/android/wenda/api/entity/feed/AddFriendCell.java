/*
 * Holds an image, a title, a label text and a schema string for one feed cell and parcels them in
 * that order.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

public class AddFriendCell implements Parcelable {
    public Image image;
    public String title;
    public String label_text;
    public String schema;


    protected AddFriendCell(Parcel in) {
        // Order here must mirror writeToParcel: the image first, through Image's class loader,
        // then the three strings. A null image or string comes back null after the round trip.
        image = in.readParcelable(Image.class.getClassLoader());
        title = in.readString();
        label_text = in.readString();
        schema = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(image, flags);
        dest.writeString(title);
        dest.writeString(label_text);
        dest.writeString(schema);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddFriendCell> CREATOR = new Creator<AddFriendCell>() {
        @Override
        public AddFriendCell createFromParcel(Parcel in) {
            return new AddFriendCell(in);
        }

        @Override
        public AddFriendCell[] newArray(int size) {
            return new AddFriendCell[size];
        }
    };
}
