package com.ss.android.wenda.api.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One style of the "write an answer" prompt on the answer page; the app reads only whether it is present.
 */
public class PostAnswerDetail implements Parcelable {
    public static final Creator<PostAnswerDetail> CREATOR = new Creator<PostAnswerDetail>() {
        @Override
        public PostAnswerDetail createFromParcel(Parcel in) {
            return new PostAnswerDetail();
        }

        @Override
        public PostAnswerDetail[] newArray(int size) {
            return new PostAnswerDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
