/*
 * Holds a posted question's qid and schema and passes both through an Android Parcel, with CREATOR
 * rebuilding it through the protected constructor.
 */
package com.ss.android.wenda.api.entity.question;

import android.os.Parcel;
import android.os.Parcelable;

public class PostQuestionResponse implements Parcelable {
    public String qid;
    public String schema;

    /**
     * Both fields are strings, so a swapped read order would not fail but would silently exchange
     * qid and schema.
     */
    protected PostQuestionResponse(Parcel in) {
        qid = in.readString();
        schema = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qid);
        dest.writeString(schema);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PostQuestionResponse> CREATOR = new Parcelable.Creator<PostQuestionResponse>() {
        @Override
        public PostQuestionResponse createFromParcel(Parcel in) {
            return new PostQuestionResponse(in);
        }

        @Override
        public PostQuestionResponse[] newArray(int size) {
            return new PostQuestionResponse[size];
        }
    };
}
