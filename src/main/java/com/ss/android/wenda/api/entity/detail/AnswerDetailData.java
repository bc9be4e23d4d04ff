/*
 * Carries an Answer together with its WendaExtra through an Android Parcel. The protected
 * constructor, reached only through CREATOR, reads both nested objects in the same order
 * writeToParcel writes them, so the two methods must change together.
 */
package com.ss.android.wenda.api.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Answer;

public class AnswerDetailData implements Parcelable {
    public Answer answer;
    public WendaExtra wenda_extra;

    /**
     * Reads answer first and then wenda_extra, each with its own class loader; either one comes
     * back null if null was written.
     */
    protected AnswerDetailData(Parcel in) {
        answer = in.readParcelable(Answer.class.getClassLoader());
        wenda_extra = in.readParcelable(WendaExtra.class.getClassLoader());
    }

    public static final Creator<AnswerDetailData> CREATOR = new Creator<AnswerDetailData>() {
        @Override
        public AnswerDetailData createFromParcel(Parcel in) {
            return new AnswerDetailData(in);
        }

        @Override
        public AnswerDetailData[] newArray(int size) {
            return new AnswerDetailData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(answer, flags);
        dest.writeParcelable(wenda_extra, flags);
    }
}
