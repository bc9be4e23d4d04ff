/*
 * A Parcelable holding the message tab badge data: a show type, a total and per-kind new counts
 * (comment, digg, follower, notification), an open URL, and separate show types for messages and
 * notifications. writeToParcel and the Parcel constructor move the fields in one fixed order.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgTabBadgeInfo implements Parcelable{
    public static final Creator<MsgTabBadgeInfo> CREATOR = new MsgTabBadgeInfoCreator();
    public int show_type;

    public int total_new_count;
    public int comment_count;
    public int digg_count;
    public int follower_count;
    public int notification_count;

    public String open_url;

    public int message_show_type;
    public int notification_show_type;

    /**
     * The read order must match writeToParcel exactly. If a field is added to only one side, every
     * later int is assigned to the wrong field.
     */
    protected MsgTabBadgeInfo(Parcel in) {
        show_type = in.readInt();
        total_new_count = in.readInt();
        comment_count = in.readInt();
        digg_count = in.readInt();
        follower_count = in.readInt();
        notification_count = in.readInt();
        // The string is read between the counts and the two show types, matching its position in
        // writeToParcel.
        open_url = in.readString();
        message_show_type = in.readInt();
        notification_show_type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(show_type);
        dest.writeInt(total_new_count);
        dest.writeInt(comment_count);
        dest.writeInt(digg_count);
        dest.writeInt(follower_count);
        dest.writeInt(notification_count);
        dest.writeString(open_url);
        dest.writeInt(message_show_type);
        dest.writeInt(notification_show_type);
    }
}
