/*
 * A Parcelable pairing a list of InviteUserCell candidates with an aggregate message string. The
 * Parcel constructor reads the fields in the same order that writeToParcel writes them.
 */
package com.ss.android.wenda.api.entity.Invitation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CandidateUserStruct implements Parcelable {
    public List<InviteUserCell> candidate_invite_user;
    public String aggr_message;

    protected CandidateUserStruct(Parcel in) {
        // Gives null when a null list was written, so candidate_invite_user can be null after
        // unparceling.
        candidate_invite_user = in.createTypedArrayList(InviteUserCell.CREATOR);
        aggr_message = in.readString();
    }

    public static final Creator<CandidateUserStruct> CREATOR = new CandidateUserCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(candidate_invite_user);
        dest.writeString(aggr_message);
    }

}
