/*
 * Groups a list of FollowUserCell entries with three display strings and moves them across
 * components as a Parcelable. The list is written first with writeTypedList and rebuilt with
 * FollowUserCell.CREATOR, so each entry goes through that class's own parcel code.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FollowRecommendUserCell implements Parcelable {

    public ArrayList<FollowUserCell> user_list;
    public String icon_text;
    public String text;
    public String title_reason;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as length -1 and reads back as null.
        dest.writeTypedList(this.user_list);
        dest.writeString(this.icon_text);
        dest.writeString(this.text);
        dest.writeString(this.title_reason);
    }

    /**
     * Reads the list first and then the three strings, matching the write order exactly.
     */
    protected FollowRecommendUserCell(Parcel in) {
        this.user_list = in.createTypedArrayList(FollowUserCell.CREATOR);
        this.icon_text = in.readString();
        this.text = in.readString();
        this.title_reason = in.readString();
    }

    public static final Parcelable.Creator<FollowRecommendUserCell> CREATOR = new Parcelable.Creator<FollowRecommendUserCell>() {
        @Override
        public FollowRecommendUserCell createFromParcel(Parcel source) {
            return new FollowRecommendUserCell(source);
        }

        @Override
        public FollowRecommendUserCell[] newArray(int size) {
            return new FollowRecommendUserCell[size];
        }
    };
}
