/*
 * Wraps a single long amount so it can travel in a Parcel. writeToParcel writes it with writeLong,
 * and the constructor that CREATOR calls reads it with readLong, which keeps the full 64-bit
 * value.
 */
package com.ss.android.wenda.api.entity.answer;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerProfitInfo implements Parcelable {

    public long amount;

    protected AnswerProfitInfo(Parcel in) {
        amount = in.readLong();
    }

    public static final Creator<AnswerProfitInfo> CREATOR = new Creator<AnswerProfitInfo>() {
        @Override
        public AnswerProfitInfo createFromParcel(Parcel in) {
            return new AnswerProfitInfo(in);
        }

        @Override
        public AnswerProfitInfo[] newArray(int size) {
            return new AnswerProfitInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(amount);
    }
}
