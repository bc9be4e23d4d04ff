/*
 * Packs a status code with a tip text and a tip URL into a Parcel and back. writeToParcel writes
 * the two strings and then the int, and the protected constructor used by CREATOR reads them back
 * in that same order.
 */
package com.ss.android.wenda.api.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerStatusTips implements Parcelable {
    public String status_tips;
    public String status_tips_url;
    public int status;

    protected AnswerStatusTips(Parcel in) {
        status_tips = in.readString();
        status_tips_url = in.readString();
        // The int comes last in both methods; a status never set reads back as 0.
        status = in.readInt();
    }

    public static final Creator<AnswerStatusTips> CREATOR = new Creator<AnswerStatusTips>() {
        @Override
        public AnswerStatusTips createFromParcel(Parcel in) {
            return new AnswerStatusTips(in);
        }

        @Override
        public AnswerStatusTips[] newArray(int size) {
            return new AnswerStatusTips[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status_tips);
        dest.writeString(status_tips_url);
        dest.writeInt(status);
    }
}
