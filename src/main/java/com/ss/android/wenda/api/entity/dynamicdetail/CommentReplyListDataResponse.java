/*
 * Carries the paging data of a reply list (counts, offset, flags and ids) and moves it through a
 * Parcel. The constructor mirrors writeToParcel field for field, in one fixed sequence: two flags
 * as bytes, three ints and two longs.
 */
package com.ss.android.wenda.api.entity.dynamicdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.List;

public class CommentReplyListDataResponse implements Parcelable {
    public boolean has_more;
    public int total_count;
    public int stick_total_number;
    public List<JsonObject> data;
    public int offset;
    public List<JsonObject> hot_comments;
    public boolean stick_has_more;
    public long id;
    public long group_id;

    /**
     * Any change to the write sequence must be repeated here. For example, swapping id and
     * group_id on one side only would swap their values after a round trip.
     */
    protected CommentReplyListDataResponse(Parcel in) {
        has_more = in.readByte() != 0;
        total_count = in.readInt();
        stick_total_number = in.readInt();
        offset = in.readInt();
        stick_has_more = in.readByte() != 0;
        id = in.readLong();
        group_id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (has_more ? 1 : 0));
        dest.writeInt(total_count);
        dest.writeInt(stick_total_number);
        dest.writeInt(offset);
        dest.writeByte((byte) (stick_has_more ? 1 : 0));
        dest.writeLong(id);
        dest.writeLong(group_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Entry point Android uses to rebuild this object from a parcel; it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<CommentReplyListDataResponse> CREATOR = new Creator<CommentReplyListDataResponse>() {
        @Override
        public CommentReplyListDataResponse createFromParcel(Parcel in) {
            return new CommentReplyListDataResponse(in);
        }

        @Override
        public CommentReplyListDataResponse[] newArray(int size) {
            return new CommentReplyListDataResponse[size];
        }
    };
}
