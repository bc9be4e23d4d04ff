/*
 * Pairs a User with an is_choice int and an optional FollowAddFriendCard, and serialises the three
 * through Parcel in a fixed order.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.User;

public class FollowUserCell implements Parcelable {
    public User user;
    public int is_choice;
    public FollowAddFriendCard add_friend_card;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.is_choice);
        dest.writeParcelable(this.add_friend_card, flags);
    }

    /**
     * A no-argument constructor, so an instance can be built empty and filled field by field;
     * every field starts as null or 0.
     */
    public FollowUserCell() {
    }

    /**
     * Reads user, is_choice and add_friend_card in write order; a null user or card round-trips as
     * null.
     */
    protected FollowUserCell(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.is_choice = in.readInt();
        this.add_friend_card = in.readParcelable(FollowAddFriendCard.class.getClassLoader());
    }

    /**
     * FollowRecommendUserCell and FollowResponse use this to rebuild their user lists.
     */
    public static final Parcelable.Creator<FollowUserCell> CREATOR = new Parcelable.Creator<FollowUserCell>() {
        @Override
        public FollowUserCell createFromParcel(Parcel source) {
            return new FollowUserCell(source);
        }

        @Override
        public FollowUserCell[] newArray(int size) {
            return new FollowUserCell[size];
        }
    };
}
