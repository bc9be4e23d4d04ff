/*
 * Groups a list of InviteUserCell entries with a message string and an InviteQQCard, and sends all
 * three through a Parcel. Each nested type is rebuilt with its own CREATOR or class loader, so
 * each one must stay Parcelable and keep its read and write order matched.
 */
package com.ss.android.wenda.api.entity.Invitation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CandidateUserResponse implements Parcelable {

    public List<InviteUserCell> candidate_invite_user;
    public String aggr_message;
    public InviteQQCard invite_qq_card;

    protected CandidateUserResponse(Parcel in) {
        // createTypedArrayList reads what writeTypedList wrote, so a list that was written as null
        // comes back null rather than empty.
        candidate_invite_user = in.createTypedArrayList(InviteUserCell.CREATOR);
        aggr_message = in.readString();
        invite_qq_card = in.readParcelable(InviteQQCard.class.getClassLoader());
    }

    public static final Creator<CandidateUserResponse> CREATOR = new Creator<CandidateUserResponse>() {
        @Override
        public CandidateUserResponse createFromParcel(Parcel in) {
            return new CandidateUserResponse(in);
        }

        @Override
        public CandidateUserResponse[] newArray(int size) {
            return new CandidateUserResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(candidate_invite_user);
        parcel.writeString(aggr_message);
        parcel.writeParcelable(invite_qq_card, i);
    }
}
