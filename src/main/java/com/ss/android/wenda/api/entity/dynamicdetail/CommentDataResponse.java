/*
 * Holds one page of comment results: more-flags, counts, offset, ids and two lists of raw Gson
 * JsonObject comments. Its scalar fields are flattened by writeToParcel and rebuilt by CREATOR
 * through the Parcel constructor. The constructor reads them in exactly the written order.
 */
package com.ss.android.wenda.api.entity.dynamicdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.List;

public class CommentDataResponse implements Parcelable {

    public boolean has_more;
    public int total_count;
    public List<JsonObject> hot_comments;
    public List<JsonObject> data;
    public int stick_total_number;
    public int offset;
    public boolean stick_has_more;
    public long id;
    public long group_id;

    protected CommentDataResponse(Parcel in) {
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        has_more = in.readByte() != 0;
        total_count = in.readInt();
        stick_total_number = in.readInt();
        offset = in.readInt();
        stick_has_more = in.readByte() != 0;
        // id and group_id are longs, so they need readLong; an int read here would misalign every
        // later value.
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

    public static final Creator<CommentDataResponse> CREATOR = new Creator<CommentDataResponse>() {
        @Override
        public CommentDataResponse createFromParcel(Parcel in) {
            return new CommentDataResponse(in);
        }

        @Override
        public CommentDataResponse[] newArray(int size) {
            return new CommentDataResponse[size];
        }
    };
}
