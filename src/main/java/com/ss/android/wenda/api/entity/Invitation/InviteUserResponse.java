/*
 * Wraps a list of CandidateUserResponse objects so the whole nested invitation result can travel
 * in one Parcel. Each element is written by its own writeToParcel and rebuilt by
 * CandidateUserResponse.CREATOR.
 */
package com.ss.android.wenda.api.entity.Invitation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InviteUserResponse implements Parcelable {

    public List<CandidateUserResponse> invite_user_list;

    protected InviteUserResponse(Parcel in) {
        invite_user_list = in.createTypedArrayList(CandidateUserResponse.CREATOR);
    }

    public static final Creator<InviteUserResponse> CREATOR = new Creator<InviteUserResponse>() {
        @Override
        public InviteUserResponse createFromParcel(Parcel in) {
            return new InviteUserResponse(in);
        }

        @Override
        public InviteUserResponse[] newArray(int size) {
            return new InviteUserResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The list is the only field, so the parcel holds just this typed list, and a null list
        // comes back as null.
        parcel.writeTypedList(invite_user_list);
    }

}
