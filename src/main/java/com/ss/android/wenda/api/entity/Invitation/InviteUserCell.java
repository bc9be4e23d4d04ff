/*
 * Describes one invite candidate as a User, an integer status and a reason string. They are
 * written to a Parcel in that order and read back the same way by the constructor that CREATOR
 * calls. CandidateUserResponse and MyFollowDataResponse rebuild their lists through this CREATOR.
 */
package com.ss.android.wenda.api.entity.Invitation;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.User;

public class InviteUserCell implements Parcelable {
    public User user;
    public int invite_status;
    public String invite_reason;

    protected InviteUserCell(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        // invite_status is a plain int with no range check on either side, so whatever value was
        // written comes back unchanged.
        invite_status = in.readInt();
        invite_reason = in.readString();
    }

    public static final Creator<InviteUserCell> CREATOR = new Creator<InviteUserCell>() {
        @Override
        public InviteUserCell createFromParcel(Parcel in) {
            return new InviteUserCell(in);
        }

        @Override
        public InviteUserCell[] newArray(int size) {
            return new InviteUserCell[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(user, i);
        parcel.writeInt(invite_status);
        parcel.writeString(invite_reason);
    }
}
