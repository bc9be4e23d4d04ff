/*
 * Holds a titled list of users with a schema string and serialises them through Parcel: the two
 * strings first, then the user list. They are read back in that order, with User.CREATOR
 * rebuilding each entry.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.User;

import java.util.ArrayList;

public class RankCell implements Parcelable {
    public String rank_title;
    public String schema;
    public ArrayList<User> user_list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rank_title);
        dest.writeString(this.schema);
        dest.writeTypedList(this.user_list);
    }

    protected RankCell(Parcel in) {
        this.rank_title = in.readString();
        this.schema = in.readString();
        // A null user_list round-trips as null, not as an empty list.
        this.user_list = in.createTypedArrayList(User.CREATOR);
    }

    public static final Parcelable.Creator<RankCell> CREATOR = new Parcelable.Creator<RankCell>() {
        @Override
        public RankCell createFromParcel(Parcel source) {
            return new RankCell(source);
        }

        @Override
        public RankCell[] newArray(int size) {
            return new RankCell[size];
        }
    };
}
