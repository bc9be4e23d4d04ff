/*
 * Combines a Question, an Answer and a list of HighLight spans for question_title into one search
 * association item carried through an Android Parcel. Each nested object is parcelled by its own
 * writeToParcel, so this format depends on Question, Answer and HighLight staying consistent.
 */
package com.ss.android.wenda.api.entity.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Question;

import java.util.List;

public class AssociationData implements Parcelable {
    public Question question;
    public Answer answer;
    public List<HighLight> question_title;

    protected AssociationData(Parcel in) {
        question = in.readParcelable(Question.class.getClassLoader());
        answer = in.readParcelable(Answer.class.getClassLoader());
        // createTypedArrayList rebuilds each element with HighLight.CREATOR and returns null when
        // writeTypedList was given null, so question_title can come back null.
        question_title = in.createTypedArrayList(HighLight.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(question, flags);
        dest.writeParcelable(answer, flags);
        dest.writeTypedList(question_title);
    }

    public static final Parcelable.Creator<AssociationData> CREATOR = new Parcelable.Creator<AssociationData>() {
        @Override
        public AssociationData createFromParcel(Parcel in) {
            return new AssociationData(in);
        }

        @Override
        public AssociationData[] newArray(int size) {
            return new AssociationData[size];
        }
    };
}
