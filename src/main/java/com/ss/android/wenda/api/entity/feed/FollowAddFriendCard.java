/*
 * Carries the text, image and schema strings of one card as five nullable Strings, and moves them
 * across components as a Parcelable with a fixed field order.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowAddFriendCard implements Parcelable {

    public String image_url;
    public String title;
    public String icon_text;
    public String schema;
    public String middle_text;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the format the Parcel constructor reads back. Reordering only one side
     * would shift every later string into the wrong field, with no error raised.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image_url);
        dest.writeString(this.title);
        dest.writeString(this.icon_text);
        dest.writeString(this.schema);
        dest.writeString(this.middle_text);
    }

    /**
     * The only constructor this class declares; its reads mirror writeToParcel one for one.
     */
    protected FollowAddFriendCard(Parcel in) {
        this.image_url = in.readString();
        this.title = in.readString();
        this.icon_text = in.readString();
        this.schema = in.readString();
        this.middle_text = in.readString();
    }

    public static final Parcelable.Creator<FollowAddFriendCard> CREATOR = new Parcelable.Creator<FollowAddFriendCard>() {
        @Override
        public FollowAddFriendCard createFromParcel(Parcel source) {
            return new FollowAddFriendCard(source);
        }

        @Override
        public FollowAddFriendCard[] newArray(int size) {
            return new FollowAddFriendCard[size];
        }
    };
}
