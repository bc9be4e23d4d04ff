/*
 * Holds one page of a comment-list response and lets it cross Android components through a Parcel.
 * The protected constructor and writeToParcel form a pair: each handles the same scalar and string
 * fields in the same sequence. CREATOR is the entry point Android uses to rebuild an instance from
 * a parcel.
 */
package com.ss.android.wenda.api.entity.dynamicdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.List;

public class CommentListResponse implements Parcelable {
    public int detail_no_comment;
    public int total_number;
    public List<JsonObject> data;
    public boolean ban_comment;
    public boolean ban_face;
    public boolean has_more;
    public int show_add_forum;
    public boolean stable;
    public int go_topic_detail;
    public String message;
    public long fold_comment_count;
    public int stick_total_number;
    public List<JsonObject> stick_comments;
    public String placeholder;


    /**
     * Reads fields strictly in the order writeToParcel writes them. Adding or reordering a field
     * on one side only shifts every later read onto the wrong bytes; for example, message would
     * then be read from bytes meant for an int.
     */
    protected CommentListResponse(Parcel in) {
        detail_no_comment = in.readInt();
        total_number = in.readInt();
        // Each boolean travels as a single byte written as 1 or 0, so any nonzero byte reads back
        // as true.
        ban_comment = in.readByte() != 0;
        ban_face = in.readByte() != 0;
        has_more = in.readByte() != 0;
        show_add_forum = in.readInt();
        stable = in.readByte() != 0;
        go_topic_detail = in.readInt();
        message = in.readString();
        fold_comment_count = in.readLong();
        stick_total_number = in.readInt();
        placeholder = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(detail_no_comment);
        dest.writeInt(total_number);
        dest.writeByte((byte) (ban_comment ? 1 : 0));
        dest.writeByte((byte) (ban_face ? 1 : 0));
        dest.writeByte((byte) (has_more ? 1 : 0));
        dest.writeInt(show_add_forum);
        dest.writeByte((byte) (stable ? 1 : 0));
        dest.writeInt(go_topic_detail);
        dest.writeString(message);
        dest.writeLong(fold_comment_count);
        dest.writeInt(stick_total_number);
        dest.writeString(placeholder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up a public static field with exactly this name to rebuild the object.
     * newArray only allocates an array whose slots are all null.
     */
    public static final Creator<CommentListResponse> CREATOR = new Creator<CommentListResponse>() {
        @Override
        public CommentListResponse createFromParcel(Parcel in) {
            return new CommentListResponse(in);
        }

        @Override
        public CommentListResponse[] newArray(int size) {
            return new CommentListResponse[size];
        }
    };
}
