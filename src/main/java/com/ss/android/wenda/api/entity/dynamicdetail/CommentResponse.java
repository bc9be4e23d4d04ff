/*
 * Wraps a comment request result: a ban_face flag, a message, a stable flag and a nested
 * CommentDataResponse. The parcel holds ban_face, message and stable in that order, and the
 * constructor reads them back in the same order.
 */
package com.ss.android.wenda.api.entity.dynamicdetail;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentResponse implements Parcelable {

    public boolean ban_face;
    public CommentDataResponse data;
    public String message;
    public boolean stable;

    protected CommentResponse(Parcel in) {
        // Each flag costs one byte, and this sequence must stay in step with writeToParcel.
        ban_face = in.readByte() != 0;
        message = in.readString();
        stable = in.readByte() != 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (ban_face ? 1 : 0));
        dest.writeString(message);
        dest.writeByte((byte) (stable ? 1 : 0));
    }

    public static final Creator<CommentResponse> CREATOR = new Creator<CommentResponse>() {
        @Override
        public CommentResponse createFromParcel(Parcel in) {
            return new CommentResponse(in);
        }

        @Override
        public CommentResponse[] newArray(int size) {
            return new CommentResponse[size];
        }
    };

}
