/*
 * Pairs a title with a similar Question and moves both through an Android Parcel, nesting the
 * Question's own parcel data inside this one.
 */
package com.ss.android.wenda.api.entity.question;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Question;

public class QuestionCheckTitleData implements Parcelable {
    public Question similar_question;
    public String title;

    /**
     * Parcel order is title then similar_question, not the field declaration order; the Question
     * class loader lets readParcelable find the nested type's creator.
     */
    protected QuestionCheckTitleData(Parcel in) {
        title = in.readString();
        similar_question = in.readParcelable(Question.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // A null similar_question is written as a null marker and read back as null.
        dest.writeParcelable(similar_question, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<QuestionCheckTitleData> CREATOR = new Parcelable.Creator<QuestionCheckTitleData>() {
        @Override
        public QuestionCheckTitleData createFromParcel(Parcel in) {
            return new QuestionCheckTitleData(in);
        }

        @Override
        public QuestionCheckTitleData[] newArray(int size) {
            return new QuestionCheckTitleData[size];
        }
    };
}
