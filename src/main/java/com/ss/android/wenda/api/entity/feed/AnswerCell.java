/*
 * Groups the parts of an answer feed cell (an AnswerExtra, a Question, an Answer and a Comment)
 * and parcels them as four nested Parcelables. Each is written with writeParcelable, which records
 * its class. The constructor then rebuilds each one with the matching class loader, in the same
 * order.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.Question;

public class AnswerCell implements Parcelable {
    public AnswerExtra extra;
    public Question question;
    public Answer answer;
    public Comment comment;

    protected AnswerCell(Parcel in) {
        // Any of the four may be null: Parcel writes a null marker, and readParcelable returns
        // null for it.
        extra = in.readParcelable(AnswerExtra.class.getClassLoader());
        question = in.readParcelable(Question.class.getClassLoader());
        answer = in.readParcelable(Answer.class.getClassLoader());
        comment = in.readParcelable(Comment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(extra, flags);
        dest.writeParcelable(question, flags);
        dest.writeParcelable(answer, flags);
        dest.writeParcelable(comment, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnswerCell> CREATOR = new Creator<AnswerCell>() {
        @Override
        public AnswerCell createFromParcel(Parcel in) {
            return new AnswerCell(in);
        }

        @Override
        public AnswerCell[] newArray(int size) {
            return new AnswerCell[size];
        }
    };
}
