/*
 * Holds an edit-question result (schema, err_no, err_tips) and passes it through an Android
 * Parcel, where CREATOR rebuilds instances through the protected constructor, so that constructor
 * and writeToParcel must stay in matching order.
 */
package com.ss.android.wenda.api.entity.question;

import android.os.Parcel;
import android.os.Parcelable;

public class EditQuestionResponse implements Parcelable {
    public String schema;
    public int err_no;
    public String err_tips;

    /**
     * Reads mirror writeToParcel as string, int, string; reordering only one side shifts every
     * later value.
     */
    protected EditQuestionResponse(Parcel in) {
        schema = in.readString();
        err_no = in.readInt();
        err_tips = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schema);
        dest.writeInt(err_no);
        dest.writeString(err_tips);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<EditQuestionResponse> CREATOR = new Parcelable.Creator<EditQuestionResponse>() {
        @Override
        public EditQuestionResponse createFromParcel(Parcel in) {
            return new EditQuestionResponse(in);
        }

        @Override
        public EditQuestionResponse[] newArray(int size) {
            return new EditQuestionResponse[size];
        }
    };
}
