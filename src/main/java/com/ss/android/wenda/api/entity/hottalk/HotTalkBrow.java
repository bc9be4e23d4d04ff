/*
 * Bundles three ranked lists (users, activities and questions) with two "show more" links and a
 * tips object into one Parcel payload. Each list is written with writeTypedList and rebuilt
 * through the element type's CREATOR, so each element class's own Parcel layout is nested inside
 * this one. The read order in the constructor must mirror writeToParcel exactly.
 */
package com.ss.android.wenda.api.entity.hottalk;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.api.entity.common.User;

import java.util.ArrayList;

public class HotTalkBrow implements Parcelable {

    public static final Creator<HotTalkBrow> CREATOR = new Creator<HotTalkBrow>() {
        @Override
        public HotTalkBrow[] newArray(int size) {
            return new HotTalkBrow[size];
        }

        @Override
        public HotTalkBrow createFromParcel(Parcel in) {
            return new HotTalkBrow(in);
        }
    };
    public ArrayList<User> user_rank;
    public ArrayList<HotBarInfo> activity_rank;
    public ArrayList<HotTalk> answer_rank;
    /**
     * click to show more user rank
     */
    public String user_rank_schema;
    /**
     * click to show more activity rank
     */
    public String activity_rank_schema;
    /**
     * user rank list tips
     */
    public Tips tips;

    protected HotTalkBrow(Parcel in) {
        // createTypedArrayList returns a new ArrayList, or null when the written list was null, so
        // callers must handle a null rank list.
        this.user_rank = in.createTypedArrayList(User.CREATOR);
        this.activity_rank = in.createTypedArrayList(HotBarInfo.CREATOR);
        this.answer_rank = in.createTypedArrayList(HotTalk.CREATOR);
        this.user_rank_schema = in.readString();
        this.activity_rank_schema = in.readString();
        this.tips = in.readParcelable(Tips.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads the lists back in this order: user, then activity, then answer.
        dest.writeTypedList(this.user_rank);
        dest.writeTypedList(this.activity_rank);
        dest.writeTypedList(this.answer_rank);
        dest.writeString(this.user_rank_schema);
        dest.writeString(this.activity_rank_schema);
        dest.writeParcelable(this.tips, flags);
    }
}
