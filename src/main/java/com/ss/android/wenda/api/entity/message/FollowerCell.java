/*
 * Represents one follower row: the follower, a shared friend, follow and read flags, and a paging
 * cursor, passed through a Parcel. Unlike the message cells, equality rests on the follower user
 * and not on the cursor. Two cells match when they are the same class and their user objects are
 * equal, and hashCode uses the same user so the two methods stay consistent.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.User;

/**
 * 粉丝页面
 */
public class FollowerCell implements Parcelable {

    public static final Creator<FollowerCell> CREATOR = new Creator<FollowerCell>() {
        @Override
        public FollowerCell[] newArray(int size) {
            return new FollowerCell[size];
        }

        @Override
        public FollowerCell createFromParcel(Parcel in) {
            return new FollowerCell(in);
        }
    };
    /**
     * 粉丝
     */
    public User user;
    /**
     * 共同好友
     */
    public User common_friend;
    /**
     * 0：未关注，1：已关注
     */
    public int follow_status;
    /**
     * 1, 已读; 0, 未读
     */
    public int has_read;
    /**
     * 唯一标识
     */

    public long cursor;

    protected FollowerCell(Parcel in) {
        this.user = (User) in.readParcelable(User.class.getClassLoader());
        this.common_friend = (User) in.readParcelable(User.class.getClassLoader());
        this.follow_status = in.readInt();
        this.has_read = in.readInt();
        this.cursor = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.common_friend, flags);
        dest.writeInt(this.follow_status);
        dest.writeInt(this.has_read);
        dest.writeLong(this.cursor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        // A cell with no user equals nothing but itself, because the identity check above runs
        // first.
        if (user == null) {
            return false;
        }
        return this.user.equals(((FollowerCell) o).user);
    }

    @Override
    public int hashCode() {
        int result = -1;
        // For a null user the result is 31 * -1 + 0 = -31; otherwise User.hashCode is added to
        // -31.
        result = 31 * result + (user == null ? 0 : user.hashCode());
        return result;
    }
}
