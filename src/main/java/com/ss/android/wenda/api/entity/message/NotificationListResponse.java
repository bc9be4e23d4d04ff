/*
 * Holds one page of notifications with two cursors, a more-pages flag and optional tips. It
 * exposes them through the CursorPage contract, so paging code can read items and continuation
 * without knowing the raw field names. Parceling writes and reads the five fields in one fixed
 * order.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.paging2.CursorPage;
import com.ss.android.wenda.api.entity.common.Tips;

import java.util.List;

public class NotificationListResponse implements Parcelable, CursorPage<NotificationCell> {

    public List<NotificationCell> noti_list;
    public long max_cursor;
    public long min_cursor;
    public int has_more;
    public Tips tips;

    /**
     * Field order here must mirror writeToParcel exactly. createTypedArrayList consumes the
     * length-prefixed block that writeTypedList produced, and a list written as null comes back as
     * null.
     */
    protected NotificationListResponse(Parcel in) {
        noti_list = in.createTypedArrayList(NotificationCell.CREATOR);
        max_cursor = in.readLong();
        min_cursor = in.readLong();
        has_more = in.readInt();
        tips = in.readParcelable(Tips.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(noti_list);
        dest.writeLong(max_cursor);
        dest.writeLong(min_cursor);
        dest.writeInt(has_more);
        dest.writeParcelable(tips, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationListResponse> CREATOR = new Creator<NotificationListResponse>() {
        @Override
        public NotificationListResponse createFromParcel(Parcel in) {
            return new NotificationListResponse(in);
        }

        @Override
        public NotificationListResponse[] newArray(int size) {
            return new NotificationListResponse[size];
        }
    };

    @Override
    public long getMinCursor() {
        return max_cursor;
    }

    @Override
    public long getMaxCursor() {
        return min_cursor;
    }

    @Override
    public List<NotificationCell> getItems() {
        return noti_list;
    }

    /**
     * Any positive has_more counts as true, so 0 and negative values both end paging; a server
     * value of 1 yields true.
     */
    @Override
    public boolean hasMore() {
        return has_more > 0;
    }

    /**
     * Reports a fixed error code of 0 here and null tips below, so callers get no error detail
     * from this page.
     */
    @Deprecated
    @Override
    public int getErrorCode() {
        return 0;
    }

    @Deprecated
    @Override
    public String getErrorTips() {
        return null;
    }
}
