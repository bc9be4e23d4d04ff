/*
 * Parcelable creator that rebuilds a CandidateUserStruct through its Parcel constructor and makes
 * typed arrays of it.
 */
package com.ss.android.wenda.api.entity.Invitation;

import android.os.Parcel;
import android.os.Parcelable;

public class CandidateUserCreator implements Parcelable.Creator<CandidateUserStruct> {
    @Override
    public CandidateUserStruct createFromParcel(Parcel in) {
        return new CandidateUserStruct(in);
    }

    @Override
    public CandidateUserStruct[] newArray(int size) {
        return new CandidateUserStruct[size];
    }
}
