/*
 * Top-level envelope of a reply-list response. data points to the nested
 * CommentReplyListDataResponse, while the constructor and writeToParcel move ban_face, message and
 * stable in that order.
 */
package com.ss.android.wenda.api.entity.dynamicdetail;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentReplyListResponse implements Parcelable {
    public boolean ban_face;
    public String message;
    public CommentReplyListDataResponse data;
    public boolean stable;

    /**
     * Reads ban_face, message and stable in the order writeToParcel writes them. Either flag comes
     * back true for any nonzero byte.
     */
    protected CommentReplyListResponse(Parcel in) {
        ban_face = in.readByte() != 0;
        message = in.readString();
        stable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (ban_face ? 1 : 0));
        dest.writeString(message);
        dest.writeByte((byte) (stable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentReplyListResponse> CREATOR = new Creator<CommentReplyListResponse>() {
        @Override
        public CommentReplyListResponse createFromParcel(Parcel in) {
            return new CommentReplyListResponse(in);
        }

        @Override
        public CommentReplyListResponse[] newArray(int size) {
            return new CommentReplyListResponse[size];
        }
    };
}
