/*
 * Holds a page of FeedCell entries plus the cursor state inherited from BaseCursorResponse. With
 * no SerializedName, Gson matches the JSON key "questions" to the field name directly. Parceling
 * handles parent fields before the list.
 */
package com.ss.android.wenda.api.entity.mine;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.BaseCursorResponse;
import com.ss.android.wenda.api.entity.feed.FeedCell;

import java.util.ArrayList;

public class QuestionListResponse extends BaseCursorResponse implements Parcelable {

    public ArrayList<FeedCell> questions;

    /**
     * Read order mirrors writeToParcel: super first, then the typed list, which is rebuilt element
     * by element through FeedCell.CREATOR.
     */
    protected QuestionListResponse(Parcel in) {
        super(in);
        questions = in.createTypedArrayList(FeedCell.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(questions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuestionListResponse> CREATOR = new Creator<QuestionListResponse>() {
        @Override
        public QuestionListResponse createFromParcel(Parcel in) {
            return new QuestionListResponse(in);
        }

        @Override
        public QuestionListResponse[] newArray(int size) {
            return new QuestionListResponse[size];
        }
    };
}
