/*
 * Groups eight int flags that gate the actions named in their comments on an answer and its
 * comments, and carries them through a Parcel. Every field is a plain int written and read in
 * declaration order, so a new flag must go at the same position in both the constructor and
 * writeToParcel.
 */
package com.ss.android.wenda.api.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailPerm implements Parcelable {

    public int can_ban_comment;  //是否可以封禁评论
    public int can_delete_answer;//是否可以删除回答
    public int can_delete_comment;//是否可以删除评论
    public int can_post_answer;  //是否可以发表回答
    public int can_comment_answer;//是否可以评论回答
    public int can_digg_answer;   //是否可以赞回答
    public int can_edit_answer;   //是否可以编辑回答
    public int can_report;        //是否可以举报回答

    /**
     * The Parcel holds bare ints with no names, so if one read were dropped here, can_post_answer
     * would take the value written for can_delete_comment and every later flag would shift one
     * place.
     */
    protected DetailPerm(Parcel in) {
        can_ban_comment = in.readInt();
        can_delete_answer = in.readInt();
        can_delete_comment = in.readInt();
        can_post_answer = in.readInt();
        can_comment_answer = in.readInt();
        can_digg_answer = in.readInt();
        can_edit_answer = in.readInt();
        can_report = in.readInt();
    }

    public static final Creator<DetailPerm> CREATOR = new Creator<DetailPerm>() {
        @Override
        public DetailPerm createFromParcel(Parcel in) {
            return new DetailPerm(in);
        }

        @Override
        public DetailPerm[] newArray(int size) {
            return new DetailPerm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(can_ban_comment);
        dest.writeInt(can_delete_answer);
        dest.writeInt(can_delete_comment);
        dest.writeInt(can_post_answer);
        dest.writeInt(can_comment_answer);
        dest.writeInt(can_digg_answer);
        dest.writeInt(can_edit_answer);
        dest.writeInt(can_report);
    }
}
