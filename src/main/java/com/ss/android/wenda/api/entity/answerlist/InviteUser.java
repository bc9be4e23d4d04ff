/*
 * A Parcelable that pairs a User with an int invite status, restored through CREATOR.
 */
package com.ss.android.wenda.api.entity.answerlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.User;

/**
 * A user the question page suggests inviting, with whether the invitation was already sent.
 */
public class InviteUser implements Parcelable {
    public static final Creator<InviteUser> CREATOR = new Creator<InviteUser>() {
        public InviteUser createFromParcel(Parcel parcel) {
            return new InviteUser(parcel);
        }

        public InviteUser[] newArray(int i) {
            return new InviteUser[i];
        }
    };
    public User user;
    public int invite_status;

    public int describeContents() {
        return 0;
    }

    protected InviteUser(Parcel parcel) {
        // The User class loader lets the nested Parcelable be found when rebuilt; a null user
        // written by writeParcelable reads back as null.
        this.user = (User) parcel.readParcelable(User.class.getClassLoader());
        // The status comes after the user, the same order writeToParcel uses.
        this.invite_status = parcel.readInt();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.user, i);
        parcel.writeInt(this.invite_status);
    }
}
