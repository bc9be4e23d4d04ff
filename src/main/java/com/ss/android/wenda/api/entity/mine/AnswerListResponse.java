/*
 * Wraps a page of FeedCell entries from the "answers" key on top of the cursor fields of
 * BaseCursorResponse. Parceling writes the parent's data before the list, so the constructor can
 * read them back in that same order.
 */
package com.ss.android.wenda.api.entity.mine;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ss.android.wenda.api.entity.BaseCursorResponse;
import com.ss.android.wenda.api.entity.feed.FeedCell;

import java.util.ArrayList;

public class AnswerListResponse extends BaseCursorResponse implements Parcelable {

    @SerializedName("answers")
    public ArrayList<FeedCell> answers;

    /**
     * The parent constructor must consume its own fields first, otherwise createTypedArrayList
     * would start reading in the middle of the parent's data and every value after it would be
     * misread.
     */
    protected AnswerListResponse(Parcel in) {
        super(in);
        answers = in.createTypedArrayList(FeedCell.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(answers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnswerListResponse> CREATOR = new Creator<AnswerListResponse>() {
        @Override
        public AnswerListResponse createFromParcel(Parcel in) {
            return new AnswerListResponse(in);
        }

        @Override
        public AnswerListResponse[] newArray(int size) {
            return new AnswerListResponse[size];
        }
    };
}
