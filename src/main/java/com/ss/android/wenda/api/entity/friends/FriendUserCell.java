/*
 * Pairs a User with a contact message for a friend list and moves both through an Android Parcel.
 */
package com.ss.android.wenda.api.entity.friends;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.User;

public class FriendUserCell implements Parcelable{

    public User user;

    public String contact_message;

    protected FriendUserCell(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        contact_message = in.readString();
    }

    public static final Creator<FriendUserCell> CREATOR = new Creator<FriendUserCell>() {
        @Override
        public FriendUserCell createFromParcel(Parcel in) {
            return new FriendUserCell(in);
        }

        @Override
        public FriendUserCell[] newArray(int size) {
            return new FriendUserCell[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags received are passed on to the nested User. The user must be written before the
        // message, because the constructor reads them in that order.
        parcel.writeParcelable(user, i);
        parcel.writeString(contact_message);
    }


}
