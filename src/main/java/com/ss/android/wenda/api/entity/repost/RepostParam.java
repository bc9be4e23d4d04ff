/*
 * Bundles the ids and types that describe what is being reposted, plus a title and cover URL, and
 * passes them through an Android Parcel. The int constants give named values for the type fields,
 * but nothing in this class checks that a field holds one of them.
 */
package com.ss.android.wenda.api.entity.repost;

import android.os.Parcel;
import android.os.Parcelable;

public class RepostParam implements Parcelable {

    public final static int REPOST_TYPE_INNERLINK = 215;

    public static final int COMMENT_REPOST_TYPE_ARTICLE = 211;
    public static final int COMMENT_REPOST_TYPE_THREAD = 212;

    public final static int XIGUA_LIVE_TYPE = 217;

    /**
     * Named id-type values: 1 to 6 are consecutive, while the last two sit apart at 1025 and 1026.
     */
    public static final int FW_ID_TYPE_COMMENT = 1;
    public static final int FW_ID_TYPE_THREAD = 2;
    public static final int FW_ID_TYPE_REPLY = 3;
    public static final int FW_ID_TYPE_ITEM = 4;
    public static final int FW_ID_TYPE_GROUP = 5;
    public static final int FW_ID_TYPE_UGC_VIDEO = 6;    // 短视频
    public static final int FW_ID_TYPE_ANSWER = 1025;
    public static final int FW_ID_TYPE_QUESTION = 1026;

    public int repost_type;  /**  合并评论是 211， thread 是 212 */
    public long fw_id; /** 被转评论 ID */
    public int fw_id_type; /** 被转评论类型*/
    public long fw_user_id; /** fw_id 被转评论用户的 user id */
    public long opt_id;
    public int opt_id_type;
    public String title;
    public String cover_url;

    /**
     * The read sequence int, long, int, long, long, int, string, string must match writeToParcel
     * exactly; reading fw_id with readInt would consume four bytes instead of eight and misalign
     * every later field.
     */
    protected RepostParam(Parcel in) {
        repost_type = in.readInt();
        fw_id = in.readLong();
        fw_id_type = in.readInt();
        fw_user_id = in.readLong();
        opt_id = in.readLong();
        opt_id_type = in.readInt();
        title = in.readString();
        cover_url = in.readString();
    }

    public static final Creator<RepostParam> CREATOR = new Creator<RepostParam>() {
        @Override
        public RepostParam createFromParcel(Parcel in) {
            return new RepostParam(in);
        }

        @Override
        public RepostParam[] newArray(int size) {
            return new RepostParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(repost_type);
        dest.writeLong(fw_id);
        dest.writeInt(fw_id_type);
        dest.writeLong(fw_user_id);
        dest.writeLong(opt_id);
        dest.writeInt(opt_id_type);
        dest.writeString(title);
        dest.writeString(cover_url);
    }
}
