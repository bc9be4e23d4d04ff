/*
 * Pairs a recommendation text with a list of icon strings and parcels both, the string first and
 * then the list.
 */
package com.ss.android.wenda.api.entity.hottalk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HotTalkRecommendReason implements Parcelable {
    public String recommend_reason;      /* 推荐语*/
    public ArrayList<String> icon_list;   /* 推荐语icon*/

    protected HotTalkRecommendReason(Parcel in) {
        recommend_reason = in.readString();
        // createStringArrayList reads what writeStringList wrote and returns a new ArrayList; a
        // list written as null comes back as null.
        icon_list = in.createStringArrayList();
    }

    public static final Creator<HotTalkRecommendReason> CREATOR = new Creator<HotTalkRecommendReason>() {
        @Override
        public HotTalkRecommendReason createFromParcel(Parcel in) {
            return new HotTalkRecommendReason(in);
        }

        @Override
        public HotTalkRecommendReason[] newArray(int size) {
            return new HotTalkRecommendReason[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recommend_reason);
        dest.writeStringList(icon_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
