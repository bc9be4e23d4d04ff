/*
 * Wraps one Answer so it can travel in a Parcel. The Answer is written with writeParcelable and
 * restored with readParcelable, using Answer's class loader.
 */
package com.ss.android.wenda.api.entity.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Answer;

public class EditAnswerResponse implements Parcelable {
    public Answer answer;

    protected EditAnswerResponse(Parcel in) {
        // If answer was null when it was written, readParcelable returns null here, so callers
        // must handle a missing answer.
        answer = in.readParcelable(Answer.class.getClassLoader());
    }

    public static final Creator<EditAnswerResponse> CREATOR = new Creator<EditAnswerResponse>() {
        @Override
        public EditAnswerResponse createFromParcel(Parcel in) {
            return new EditAnswerResponse(in);
        }

        @Override
        public EditAnswerResponse[] newArray(int size) {
            return new EditAnswerResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(answer, i);
    }
}
