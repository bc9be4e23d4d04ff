/*
 * Holds one comment (id, author, text, digg state and creation time) as a Parcelable that also
 * reports itself to impression tracking under its comment_id. The Parcel constructor and
 * writeToParcel must handle fields in the same order, including the UI flag clickAll.
 */
package com.ss.android.wenda.api.entity.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.article.common.impression.ImpressionCell;

import org.json.JSONObject;

public class Comment implements Parcelable, ImpressionCell {
    public static final Creator<Comment> CREATOR
            = new Creator<Comment>() {
        public Comment[] newCommentArray(int size) {
            return new Comment[size];
        }

        public Comment createComment(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment createFromParcel(Parcel source) {
            return createComment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return newCommentArray(size);
        }
    };

    public String comment_id;
    public User user;
    public String content;
    public int digg_count;
    public int user_digg; // 已赞
    /**
     * Kept as a string here, while Answer and Question store their creation time as a long.
     */
    public String create_time;

    public boolean clickAll = false; //当有长文本的时候是否点击了查看全部回复

    public Comment() {
    }

    protected Comment(Parcel in) {
        comment_id = in.readString();
        user = in.readParcelable(User.class.getClassLoader());
        content = in.readString();
        digg_count = in.readInt();
        user_digg = in.readInt();
        create_time = in.readString();
        clickAll = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comment_id);
        dest.writeParcelable(user, flags);
        dest.writeString(content);
        dest.writeInt(digg_count);
        dest.writeInt(user_digg);
        dest.writeString(create_time);
        // The boolean is parceled as one byte, 1 for true and 0 for false, and read back as
        // non-zero, so the expanded state survives a round trip.
        dest.writeByte((byte) (clickAll ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a fixed impression type for comments; the methods below add no extras and zero
     * duration and visibility thresholds.
     */
    @Override
    public int getImpressionType() {
        return 20;
    }

    @Override
    public String getImpressionId() {
        return comment_id;
    }

    @Override
    public JSONObject getImpressionExtras() {
        return null;
    }

    @Override
    public long getMinValidDuration() {
        return 0;
    }

    @Override
    public long getMinViewablityDuration() {
        return 0;
    }

    @Override
    public float getMinViewabilityPercentage() {
        return 0;
    }
}
