/*
 * Holds one page of comments with the offset, has_more and comment_count ints, and moves it
 * through a Parcel. The public no-arg constructor leaves every field at its default, while the
 * protected one used by CREATOR rebuilds all four fields in writeToParcel's order.
 */
package com.ss.android.wenda.api.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Comment;

import java.util.List;

public class CommentListData implements Parcelable {
    public List<Comment> comment_list;
    public int offset;
    public int has_more;
    public int comment_count;

    public CommentListData() {}

    protected CommentListData(Parcel in) {
        // Each Comment is rebuilt with Comment.CREATOR; a list written as null by writeTypedList
        // reads back as null, not as an empty list.
        comment_list = in.createTypedArrayList(Comment.CREATOR);
        offset = in.readInt();
        has_more = in.readInt();
        comment_count = in.readInt();
    }

    public static final Creator<CommentListData> CREATOR = new Creator<CommentListData>() {
        @Override
        public CommentListData createFromParcel(Parcel in) {
            return new CommentListData(in);
        }

        @Override
        public CommentListData[] newArray(int size) {
            return new CommentListData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(comment_list);
        dest.writeInt(offset);
        dest.writeInt(has_more);
        dest.writeInt(comment_count);
    }
}
