/*
 * Base for message list cells. It holds the sender, texts, link, optional group cell, timing, read
 * flag, paging cursor and message id and type, and it supplies the Parcel layout, equality and
 * impression data that subclasses reuse. Subclasses provide the CREATOR and call the protected
 * Parcel constructor, so they inherit this field order unchanged. Two distinct cells are equal
 * only when they are the same class and share a non-zero cursor. hashCode is built from the cursor
 * alone so that it stays consistent with equals.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.article.common.impression.ImpressionCell;
import com.ss.android.wenda.api.entity.common.User;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMsgCell implements Parcelable, ImpressionCell {

    public User user;
    /* title*/
    public String headline_text;
    /* message content*/
    public String text;
    /* open_url*/
    public String open_url;
    /* may be null*/
    public GroupCell group_cell;
    public long show_time;
    /* 1: read*/
    public int has_read;
    /* identifies the message, used for paging*/
    public long cursor;

    public String msg_id;
    public int msg_type;

    /**
     * Reads the ten fields in the order writeToParcel writes them; the nested user and group_cell
     * may come back null.
     */
    protected BaseMsgCell(Parcel in) {
        this.user = (User) in.readParcelable(User.class.getClassLoader());
        this.headline_text = in.readString();
        this.text = in.readString();
        this.open_url = in.readString();
        this.group_cell = (GroupCell) in.readParcelable(GroupCell.class.getClassLoader());
        this.show_time = in.readLong();
        this.has_read = in.readInt();
        this.cursor = in.readLong();
        this.msg_id = in.readString();
        this.msg_type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.headline_text);
        dest.writeString(this.text);
        dest.writeString(this.open_url);
        dest.writeParcelable(this.group_cell, flags);
        dest.writeLong(this.show_time);
        dest.writeInt(this.has_read);
        dest.writeLong(this.cursor);
        dest.writeString(this.msg_id);
        dest.writeInt(this.msg_type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Comparing with getClass instead of instanceof means a MsgCell never equals a
        // MsgInvitedCell, even when both have the same cursor.
        if (getClass() != o.getClass()) {
            return false;
        }

        // a zero cursor never matches another cell
        if (cursor == 0L) {
            return false;
        }

        return cursor == ((BaseMsgCell) o).cursor;
    }

    @Override
    public int hashCode() {
        int result = -1;
        // Folds the 64-bit cursor into 32 bits by XORing its two halves. For cursor 5 the fold is
        // 5, so the result is 31 * -1 + 5 = -26.
        result = 31 * result + ((int) (cursor ^ (cursor >>> 32)));
        return result;
    }

    @Override
    public String getImpressionId() {
        return msg_id;
    }

    @Override
    public int getImpressionType() {
        return 1;
    }

    @Override
    public JSONObject getImpressionExtras() {
        JSONObject object = new JSONObject();
        // If put throws, the exception is dropped and the object is returned with whatever keys
        // were already added.
        try {
            object.put("notice_id", msg_id);
            object.put("notice_type_id", msg_type);
        } catch (JSONException ignored) {
        }
        return object;
    }

    @Override
    public long getMinValidDuration() {
        return 0L;
    }

    @Override
    public float getMinViewabilityPercentage() {
        return 0.0F;
    }

    @Override
    public long getMinViewablityDuration() {
        return 0L;
    }
}
