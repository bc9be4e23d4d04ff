/*
 * Describes the comment area under a detail page. Its fields hold flags that ban comments or faces
 * or mark more pages, the total, pinned and folded counts, a message, a placeholder and two lists
 * of raw JsonObject comments. Its scalar fields are flattened into a Parcel by writeToParcel and
 * rebuilt by CREATOR through the Parcel constructor. Both sides follow a fixed sequence of twelve
 * values made of ints, bytes, strings and a long, so an added field must go at the same position
 * in both.
 */
package com.ss.android.wenda.api.entity.dynamicdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import java.util.List;

public class DetailCommentResponse implements Parcelable {

    public int detail_no_comment;

    /**
     * 底部留言总数
     */
    public int total_number;

    public boolean ban_comment;

    public boolean ban_face;
    public boolean has_more;

    public int show_add_forum;

    /**
     * 底部置顶留言
     */
    public List<JsonObject> stick_comments;


    /**
     * 热门留言总数
     */
    public int stick_total_number;
    public boolean stable;

    public int go_topic_detail;
    public String message;

    /**
     * 折叠留言总数
     */
    public long fold_comment_count;

    /**
     * 热门留言
     */
    public List<JsonObject> data;

    public String placeholder;


    /**
     * Read order follows writeToParcel, not the field declarations. For example,
     * stick_total_number is declared early but comes after fold_comment_count here.
     */
    protected DetailCommentResponse(Parcel in) {
        detail_no_comment = in.readInt();
        total_number = in.readInt();
        ban_comment = in.readByte() != 0;
        ban_face = in.readByte() != 0;
        has_more = in.readByte() != 0;
        show_add_forum = in.readInt();
        stable = in.readByte() != 0;
        go_topic_detail = in.readInt();
        message = in.readString();
        // fold_comment_count is a long and must be read with readLong to keep the following int
        // and string aligned.
        fold_comment_count = in.readLong();
        stick_total_number = in.readInt();
        placeholder = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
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

    public static final Creator<DetailCommentResponse> CREATOR = new Creator<DetailCommentResponse>() {
        @Override
        public DetailCommentResponse createFromParcel(Parcel in) {
            return new DetailCommentResponse(in);
        }

        @Override
        public DetailCommentResponse[] newArray(int size) {
            return new DetailCommentResponse[size];
        }
    };
}
