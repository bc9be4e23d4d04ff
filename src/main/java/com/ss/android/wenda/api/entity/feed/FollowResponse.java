/*
 * Holds a follow-related response: a list of FollowUserCell entries, an optional
 * FollowAddFriendCard, an icon string and two int values. As a Parcelable it writes these in a
 * fixed order, and the Parcel constructor reads them back in that order. It uses
 * FollowUserCell.CREATOR for the list and the card's class loader for the card.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FollowResponse implements Parcelable {

    public ArrayList<FollowUserCell> users;
    public FollowAddFriendCard add_friend_card;
    public String icon_text;
    public int add_insert_position;
    public int is_open;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.users);
        dest.writeParcelable(this.add_friend_card, flags);
        dest.writeString(this.icon_text);
        dest.writeInt(this.add_insert_position);
        dest.writeInt(this.is_open);
    }

    /**
     * The order must stay users, add_friend_card, icon_text, add_insert_position, is_open, as
     * written above. A null card or list reads back as null.
     */
    protected FollowResponse(Parcel in) {
        this.users = in.createTypedArrayList(FollowUserCell.CREATOR);
        this.add_friend_card = in.readParcelable(FollowAddFriendCard.class.getClassLoader());
        this.icon_text = in.readString();
        this.add_insert_position = in.readInt();
        this.is_open = in.readInt();
    }

    public static final Parcelable.Creator<FollowResponse> CREATOR = new Parcelable.Creator<FollowResponse>() {
        @Override
        public FollowResponse createFromParcel(Parcel source) {
            return new FollowResponse(source);
        }

        @Override
        public FollowResponse[] newArray(int size) {
            return new FollowResponse[size];
        }
    };
}
