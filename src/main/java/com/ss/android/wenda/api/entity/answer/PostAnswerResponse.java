/*
 * Has the same shape as EditAnswerResponse: a single Answer, parcelled with writeParcelable and
 * read back through readParcelable with Answer's class loader when CREATOR builds an instance.
 */
package com.ss.android.wenda.api.entity.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Answer;

public class PostAnswerResponse implements Parcelable {
    public Answer answer;

    protected PostAnswerResponse(Parcel in) {
        answer = in.readParcelable(Answer.class.getClassLoader());
    }

    public static final Creator<PostAnswerResponse> CREATOR = new Creator<PostAnswerResponse>() {
        @Override
        public PostAnswerResponse createFromParcel(Parcel in) {
            return new PostAnswerResponse(in);
        }

        @Override
        public PostAnswerResponse[] newArray(int size) {
            return new PostAnswerResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument i is passed on to the nested Answer, so its own writeToParcel
        // receives the same flags.
        parcel.writeParcelable(answer, i);
    }
}
