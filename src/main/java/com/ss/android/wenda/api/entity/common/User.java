/*
 * Represents a user profile (id, name, intro, avatar, verification and honor labels, schema) plus
 * flags for the relationship between this user and the viewer. It is a Parcelable and an
 * impression cell keyed by user_id. Profile fields cross the Parcel in a fixed order. The
 * impression thresholds, extras and mIsShowFollow are transient and set through setters, so they
 * are lost when a User is rebuilt from a Parcel. Equality and hashing use user_id only.
 */
package com.ss.android.wenda.api.entity.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.article.common.impression.ImpressionCell;

import org.json.JSONObject;

public class User implements Parcelable, ImpressionCell {
    public static final Creator<User> CREATOR
            = new Creator<User>() {
        public User[] newUserArray(int size) {
            return new User[size];
        }

        public User createUser(Parcel in) {
            return new User(in);
        }

        @Override
        public User createFromParcel(Parcel source) {
            return createUser(source);
        }

        @Override
        public User[] newArray(int size) {
            return newUserArray(size);
        }
    };

    public String user_id;
    public String uname;
    public String user_intro;
    public String avatar_url;
    public int is_verify;
    public String recommend_reason;  // 用户推荐理由
    public String user_auth_info;  // 用户认证
    public String user_schema;
    public String v_icon;
    public String user_honor;  // 真实用户标签

    public int is_followed;  // 是否被当前用户关注
    public int is_following;  // 是否关注当前用户
    public int is_blocking;  // 是否屏蔽此用户
    public int is_blocked;  // 是否被此用户屏蔽
    public String user_description;  // 添加用户描述 如 贴吧吧主

    /**
     * These back the impression getters; unlike Answer and Comment, a User can carry its own
     * thresholds and extras, which default to 0 and null until set.
     */
    private transient long mMinValidDuration;
    private transient long mMinViewablityDuration;
    private transient float mMinViewabilityPercentage;
    private transient JSONObject mImpressionExtras;

    public transient int mIsShowFollow;

    /**
     * Only the id is set; every other field starts at null or 0.
     */
    public User(String userId) {
        user_id = userId;
    }

    /**
     * Mirrors writeToParcel field by field; the transient fields are not part of the layout.
     */
    protected User(Parcel in) {
        user_id = in.readString();
        uname = in.readString();
        user_intro = in.readString();
        avatar_url = in.readString();
        is_verify = in.readInt();
        recommend_reason = in.readString();
        user_auth_info = in.readString();
        user_schema = in.readString();
        v_icon = in.readString();
        user_honor = in.readString();
        is_followed = in.readInt();
        is_following = in.readInt();
        is_blocking = in.readInt();
        is_blocked = in.readInt();
        user_description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(uname);
        dest.writeString(user_intro);
        dest.writeString(avatar_url);
        dest.writeInt(is_verify);
        dest.writeString(recommend_reason);
        dest.writeString(user_auth_info);
        dest.writeString(user_schema);
        dest.writeString(v_icon);
        dest.writeString(user_honor);
        dest.writeInt(is_followed);
        dest.writeInt(is_following);
        dest.writeInt(is_blocking);
        dest.writeInt(is_blocked);
        dest.writeString(user_description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getImpressionType() {
        return 51;
    }

    @Override
    public String getImpressionId() {
        return user_id;
    }

    /**
     * Instances with the same user_id are equal. A User with a null user_id equals only itself,
     * because the identity check runs before the null-id check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        if (user_id == null) return false;

        User other = (User) o;
        return user_id.equals(other.user_id);

    }

    @Override
    public int hashCode() {
        // Offsets the id's hash by -31, so a null id hashes to -31; equal ids always give equal
        // hashes, in line with equals.
        return -31 + ((user_id == null) ? 0 : user_id.hashCode());
    }

    @Override
    public long getMinValidDuration() {
        return mMinValidDuration;
    }

    @Override
    public long getMinViewablityDuration() {
        return mMinViewablityDuration;
    }

    @Override
    public float getMinViewabilityPercentage() {
        return mMinViewabilityPercentage;
    }

    @Override
    public JSONObject getImpressionExtras() {
        return mImpressionExtras;
    }

    /**
     * Each setter only stores its value, which the matching getter above returns unchanged.
     */
    public void setMinValidDuration(long minValidDuration) {
        this.mMinValidDuration = minValidDuration;
    }

    public void setMinViewablityDuration(long minViewablityDuration) {
        this.mMinViewablityDuration = minViewablityDuration;
    }

    public void setMinViewabilityPercentage(float minViewabilityPercentage) {
        this.mMinViewabilityPercentage = minViewabilityPercentage;
    }

    public void setImpressionExtras(JSONObject impressionExtras) {
        this.mImpressionExtras = impressionExtras;
    }
}
