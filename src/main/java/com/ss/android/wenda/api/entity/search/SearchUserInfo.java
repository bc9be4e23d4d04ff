/*
 * Pairs an InviteUserCell with one HighLight for a user search hit and passes both through an
 * Android Parcel as nested parcelables.
 */
package com.ss.android.wenda.api.entity.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.Invitation.InviteUserCell;

public class SearchUserInfo implements Parcelable {
    public InviteUserCell user;

    public HighLight highlight;

    /**
     * Each nested object is read with its own class's loader, in the write order user then
     * highlight; either may be null, since writeParcelable records a null marker.
     */
    protected SearchUserInfo(Parcel in) {
        user = in.readParcelable(InviteUserCell.class.getClassLoader());
        highlight = in.readParcelable(HighLight.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeParcelable(highlight, flags);
    }

    public static final Parcelable.Creator<SearchUserInfo> CREATOR = new Parcelable.Creator<SearchUserInfo>() {
        @Override
        public SearchUserInfo createFromParcel(Parcel in) {
            return new SearchUserInfo(in);
        }

        @Override
        public SearchUserInfo[] newArray(int size) {
            return new SearchUserInfo[size];
        }
    };
}
