/*
 * Parcelable repost request that adds ids, type, cover, title and source fields to what
 * AbsRetweetModel keeps. It is built from a RepostParam or restored from a Parcel. The RepostParam
 * constructor copies the ids, type, cover and title, and also fills the origin layout data's
 * single-line text and url. Callers such as RepostModelFactory set group_id and the repost text
 * afterwards. getRetweetId returns opt_id and getRetweetType returns repost_type.
 */
package com.ss.android.module.exposed.publish;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.repost.RepostParam;

public class RepostModel extends AbsRetweetModel implements Parcelable, IRetweetModel {
    /**
     * Creator required by the Parcelable contract; it hands each read to the Parcel constructor.
     */
    public static final Creator<RepostModel> CREATOR = new Creator<RepostModel>() {
        public RepostModel parseModel(Parcel parcel) {
            return new RepostModel(parcel);
        }

        public RepostModel[] newModelArray(int count) {
            return new RepostModel[count];
        }

        @Override
        public RepostModel createFromParcel(Parcel in) {
            return parseModel(in);
        }

        @Override
        public RepostModel[] newArray(int size) {
            return newModelArray(size);
        }
    };

    public long fw_id;
    public int fw_id_type;
    public long opt_id;
    public int opt_id_type;
    public long fw_user_id;
    public String cover_uri;
    public int repost_type;
    public long group_id;
    public long comment_id = 0;
    public String schema;
    public String title;
    /**
     * Defaults to FROM_NATIVE, 0, unless a caller sets FROM_PROFILE_JS.
     */
    public int repost_from = FROM_NATIVE;

    final public static int FROM_NATIVE = 0;
    final public static int FROM_PROFILE_JS = 1;

    /**
     * Starts with an empty RetweetOriginLayoutData, so data is never null for a model built this
     * way.
     */
    public RepostModel() {
        data = new RetweetOriginLayoutData();
    }

    /**
     * Reads the parent fields first and then fw_id through repost_from, in the exact order
     * writeToParcel writes them. Changing one side alone shifts every later field.
     */
    protected RepostModel(Parcel in) {
        super(in);
        fw_id = in.readLong();
        fw_id_type = in.readInt();
        opt_id = in.readLong();
        opt_id_type = in.readInt();
        fw_user_id = in.readLong();
        cover_uri = in.readString();
        repost_type = in.readInt();
        group_id = in.readLong();
        comment_id = in.readLong();
        schema = in.readString();
        title = in.readString();
        repost_from = in.readInt();
    }

    /**
     * Leaves group_id, comment_id and schema at their defaults: comment_id stays 0 and repost_from
     * stays FROM_NATIVE.
     */
    public RepostModel(RepostParam repostParam) {
        data = new RetweetOriginLayoutData();
        repost_type = repostParam.repost_type;
        fw_id = repostParam.fw_id;
        fw_id_type = repostParam.fw_id_type;
        opt_id = repostParam.opt_id;
        opt_id_type = repostParam.opt_id_type;
        fw_user_id = repostParam.fw_user_id;
        cover_uri = repostParam.cover_url;
        title = repostParam.title;

        // The origin preview takes the repost title as its single line and the cover url as its
        // url.
        data.mSingleLineText = repostParam.title;
        data.mUrl = repostParam.cover_url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(fw_id);
        dest.writeInt(fw_id_type);
        dest.writeLong(opt_id);
        dest.writeInt(opt_id_type);
        dest.writeLong(fw_user_id);
        dest.writeString(cover_uri);
        dest.writeInt(repost_type);
        dest.writeLong(group_id);
        dest.writeLong(comment_id);
        dest.writeString(schema);
        dest.writeString(title);
        dest.writeInt(repost_from);
    }

    @Override
    public int getRetweetType() {
        return repost_type;
    }

    @Override
    public long getRetweetId() {
        return opt_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
