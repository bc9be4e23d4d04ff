/*
 * Holds one recommendation line for a hot-talk item, made of the reason text and a list of icon
 * strings. It is parceled as the text followed by the string list.
 */
package com.ss.android.wenda.api.entity.oldhottalk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HotTalkRecommendReason implements Parcelable {

    public String recommend_reason;
    public ArrayList<String> icon_list;

    /**
     * createStringArrayList pairs with writeStringList. A null icon_list is written as a negative
     * length and comes back as null, not as an empty list.
     */
    protected HotTalkRecommendReason(Parcel in) {
        recommend_reason = in.readString();
        icon_list = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recommend_reason);
        dest.writeStringList(icon_list);
    }

    @Override
    public int describeContents() {
        return 0;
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
}
