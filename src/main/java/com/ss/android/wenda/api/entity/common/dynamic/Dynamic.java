/*
 * Models one feed post with its author, counters, schemas and nested content objects, and moves it
 * across Parcel boundaries. writeToParcel flattens twenty fields in a fixed order, and the
 * protected constructor reads them back in that same order. The nested DynamicContent, User,
 * DynamicBase, ShareInfo and UgcDynamicContent are each written and rebuilt by their own
 * Parcelable code through writeParcelable and readParcelable.
 */
package com.ss.android.wenda.api.entity.common.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.entity.common.User;

public class Dynamic implements Parcelable{

    public long create_time;
    public int dongtai_type;
    public int status;
    public DynamicBase base;
    public DynamicContent content;
    public int user_digg_count;
    public int is_digg;
    public String dongtai_id;
    public String desc;  //分享描述
    public int comment_count;
    public int fw_count;
    public int anonymous_digg_count;
    public int relative_type;   //微头条帖子类型
    public String schema;  //帖子详情页跳转的schama
    public String post_comment_schema;  //帖子评论评论跳转的schama
    public UgcDynamicContent ugc_content;
    public int is_buryed;
    public int bury_count;

    public static final int FOLLOW_STYLE_RIGHT_BUTTON = 1; //关注按钮展示样式
    public static final int FOLLOW_STYLE_LEFT_TEXT = 2;       //认证展示样式
    /**
     * Transient and absent from both parcel methods, so a Dynamic rebuilt from a Parcel starts
     * with this at 0.
     */
    public transient int mFollowStyle;
    public User user;  //发布者用户信息
    public ShareInfo share_data;    //分享的title和网页链接，分享时需要


    /**
     * The read order must mirror writeToParcel field by field: dongtai_id, status, dongtai_type,
     * create_time, then the nested objects and counters. create_time is the only long, so reading
     * it with readInt would misalign every later field.
     */
    protected Dynamic(Parcel in) {
        dongtai_id = in.readString();
        status = in.readInt();
        dongtai_type = in.readInt();
        create_time = in.readLong();
        content = in.readParcelable(DynamicContent.class.getClassLoader());
        user = in.readParcelable(User.class.getClassLoader());
        base = in.readParcelable(DynamicBase.class.getClassLoader());
        user_digg_count = in.readInt();
        comment_count = in.readInt();
        anonymous_digg_count = in.readInt();
        is_digg = in.readInt();
        share_data = in.readParcelable(ShareInfo.class.getClassLoader());
        schema = in.readString();
        post_comment_schema = in.readString();
        ugc_content = in.readParcelable(UgcDynamicContent.class.getClassLoader());
        desc = in.readString();
        fw_count = in.readInt();
        relative_type = in.readInt();
        is_buryed = in.readInt();
        bury_count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dongtai_id);
        dest.writeInt(status);
        dest.writeInt(dongtai_type);
        dest.writeLong(create_time);
        dest.writeParcelable(content, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(base, flags);
        dest.writeInt(user_digg_count);
        dest.writeInt(comment_count);
        dest.writeInt(anonymous_digg_count);
        dest.writeInt(is_digg);
        dest.writeParcelable(share_data, flags);
        dest.writeString(schema);
        dest.writeString(post_comment_schema);
        dest.writeParcelable(ugc_content, flags);
        dest.writeString(desc);
        dest.writeInt(fw_count);
        // Four ints close the stream after desc. Adding a new field at the end of both methods
        // keeps the existing positions intact, as long as both sides change together.
        dest.writeInt(relative_type);
        dest.writeInt(is_buryed);
        dest.writeInt(bury_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Dynamic> CREATOR = new Creator<Dynamic>() {
        @Override
        public Dynamic createFromParcel(Parcel in) {
            return new Dynamic(in);
        }

        @Override
        public Dynamic[] newArray(int size) {
            return new Dynamic[size];
        }
    };
}
