/*
 * Carries two display strings and a ShareInfo for a card, parcelled as the two strings followed by
 * the ShareInfo object.
 */
package com.ss.android.wenda.api.entity.Invitation;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.ShareInfo;

public class InviteQQCard implements Parcelable {

    public String default_text;
    public String icon_text;
    public ShareInfo share_data;

    protected InviteQQCard(Parcel in) {
        default_text = in.readString();
        icon_text = in.readString();
        // ShareInfo's class loader lets readParcelable find the nested type's CREATOR.
        // writeParcelable records the class name first, and a null share_data is written and read
        // back as null.
        share_data = in.readParcelable(ShareInfo.class.getClassLoader());
    }

    public static final Creator<InviteQQCard> CREATOR = new Creator<InviteQQCard>() {
        @Override
        public InviteQQCard createFromParcel(Parcel in) {
            return new InviteQQCard(in);
        }

        @Override
        public InviteQQCard[] newArray(int size) {
            return new InviteQQCard[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(default_text);
        parcel.writeString(icon_text);
        parcel.writeParcelable(share_data, i);
    }
}
