/*
 * Holds a list of recommended users to follow with a title and an add-friend schema, and parcels
 * them as a typed User list followed by two strings. isPulledDown is transient and not parcelled,
 * so it is false on every copy built from a Parcel.
 */
package com.ss.android.wenda.api.entity.answerlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.User;

import java.util.ArrayList;

public class RecommendFollowData implements Parcelable {
    public static final Creator<RecommendFollowData> CREATOR = new Creator<RecommendFollowData>() {
        public RecommendFollowData createFromParcel(Parcel parcel) {
            return new RecommendFollowData(parcel);
        }

        public RecommendFollowData[] newArray(int i) {
            return new RecommendFollowData[i];
        }
    };
    public String add_friend_schema;
    public transient boolean isPulledDown;
    public ArrayList<User> reco_follow_users;
    public String recommend_title;

    public int describeContents() {
        return 0;
    }

    protected RecommendFollowData(Parcel parcel) {
        // A null user list written by writeTypedList comes back null here, not empty.
        this.reco_follow_users = parcel.createTypedArrayList(User.CREATOR);
        this.recommend_title = parcel.readString();
        this.add_friend_schema = parcel.readString();
    }

    public RecommendFollowData() {
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.reco_follow_users);
        parcel.writeString(this.recommend_title);
        parcel.writeString(this.add_friend_schema);
    }
}
