/*
 * Holds a status tip text and its URL and moves both through a Parcel as two strings, read back in
 * the order they are written.
 */
package com.ss.android.wenda.api.entity.answerlist;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionStatus implements Parcelable {
    public static final Creator<QuestionStatus> CREATOR = new Creator<QuestionStatus>() {
        public QuestionStatus createFromParcel(Parcel parcel) {
            return new QuestionStatus(parcel);
        }

        public QuestionStatus[] newArray(int i) {
            return new QuestionStatus[i];
        }
    };
    public String status_tips;
    public String status_tips_url;

    public int describeContents() {
        return 0;
    }

    /**
     * Swapping these two reads would silently exchange tip and URL, since both are strings.
     */
    protected QuestionStatus(Parcel parcel) {
        this.status_tips = parcel.readString();
        this.status_tips_url = parcel.readString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.status_tips);
        parcel.writeString(this.status_tips_url);
    }
}
