/*
 * Holds three text fields of a card so Android can pass it in a Parcel: writeToParcel writes
 * schema, default_text and icon_text in that order, and the Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package com.ss.android.wenda.api.entity.Invitation;

import android.os.Parcel;
import android.os.Parcelable;

public class AddFriendCard implements Parcelable {

    public String schema;
    public String default_text;
    public String icon_text;

    protected AddFriendCard(Parcel in) {
        schema = in.readString();
        default_text = in.readString();
        icon_text = in.readString();
    }

    public static final Creator<AddFriendCard> CREATOR = new Creator<AddFriendCard>() {
        @Override
        public AddFriendCard createFromParcel(Parcel in) {
            return new AddFriendCard(in);
        }

        @Override
        public AddFriendCard[] newArray(int size) {
            return new AddFriendCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(schema);
        parcel.writeString(default_text);
        parcel.writeString(icon_text);
    }
}
