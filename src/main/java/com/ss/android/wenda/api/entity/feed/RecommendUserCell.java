/*
 * Holds a list of recommended users with a title and an add-friend schema string. Through Parcel
 * it writes the list first and then the two strings. The Parcel constructor rebuilds the list with
 * User.CREATOR before reading the strings in the same order.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.User;

import java.util.ArrayList;

public class RecommendUserCell implements Parcelable {
    public ArrayList<User> user_list;
    public String title;
    public String add_friend_schema;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.user_list);
        dest.writeString(this.title);
        dest.writeString(this.add_friend_schema);
    }

    protected RecommendUserCell(Parcel in) {
        // A null list comes back as null, so callers cannot count on an empty list.
        this.user_list = in.createTypedArrayList(User.CREATOR);
        this.title = in.readString();
        this.add_friend_schema = in.readString();
    }

    public static final Parcelable.Creator<RecommendUserCell> CREATOR = new Parcelable.Creator<RecommendUserCell>() {
        @Override
        public RecommendUserCell createFromParcel(Parcel source) {
            return new RecommendUserCell(source);
        }

        @Override
        public RecommendUserCell[] newArray(int size) {
            return new RecommendUserCell[size];
        }
    };
}
