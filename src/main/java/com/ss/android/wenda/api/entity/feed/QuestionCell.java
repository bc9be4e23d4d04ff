/*
 * Wraps a Question with a background value, a recommend-reason type and an optional WendaImage,
 * and copies all four through Parcel in a fixed order.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Question;

public class QuestionCell implements Parcelable {
    public Question question;
    public int background;
    public int recommend_reason_type;
    public WendaImage extra_image;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two nested Parcelables surround two ints. The Parcel constructor reads question, background,
     * recommend_reason_type and extra_image in this same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.question, flags);
        dest.writeInt(this.background);
        dest.writeInt(this.recommend_reason_type);
        dest.writeParcelable(this.extra_image, flags);
    }

    protected QuestionCell(Parcel in) {
        this.question = in.readParcelable(Question.class.getClassLoader());
        this.background = in.readInt();
        this.recommend_reason_type = in.readInt();
        // A null extra_image written by writeParcelable reads back as null.
        this.extra_image = in.readParcelable(WendaImage.class.getClassLoader());
    }

    public static final Parcelable.Creator<QuestionCell> CREATOR = new Parcelable.Creator<QuestionCell>() {
        @Override
        public QuestionCell createFromParcel(Parcel source) {
            return new QuestionCell(source);
        }

        @Override
        public QuestionCell[] newArray(int size) {
            return new QuestionCell[size];
        }
    };
}
