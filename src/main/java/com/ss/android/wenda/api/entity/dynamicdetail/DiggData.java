/*
 * Holds one page of User entries together with a cursor and digg counts. It exposes that page
 * through the Page interface, so paging code can read the items and whether more remain. Parcel
 * support writes the user list first as a typed list and then the scalars, and the constructor
 * reads them back in that order.
 */
package com.ss.android.wenda.api.entity.dynamicdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.paging2.Page;
import com.ss.android.wenda.api.entity.common.User;

import java.util.List;

public class DiggData implements Parcelable, Page<User> {
    public List<User> user_list;
    /**
     * Kept as an int rather than a boolean; hasMore turns it into a boolean.
     */
    public int has_more;
    public long cursor;
    public int anonymous_digg_count;
    public int user_digg_count;


    protected DiggData(Parcel in) {
        // createTypedArrayList rebuilds each element with User.CREATOR. A list written as null by
        // writeTypedList comes back null.
        user_list = in.createTypedArrayList(User.CREATOR);
        has_more = in.readInt();
        cursor = in.readLong();
        anonymous_digg_count = in.readInt();
        user_digg_count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(user_list);
        dest.writeInt(has_more);
        dest.writeLong(cursor);
        dest.writeInt(anonymous_digg_count);
        dest.writeInt(user_digg_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiggData> CREATOR = new Creator<DiggData>() {
        @Override
        public DiggData createFromParcel(Parcel in) {
            return new DiggData(in);
        }

        @Override
        public DiggData[] newArray(int size) {
            return new DiggData[size];
        }
    };

    /**
     * Always reports error code 0, and getErrorTips always returns null, so Page callers never get
     * a failure from this object itself.
     */
    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorTips() {
        return null;
    }

    @Override
    public List<User> getItems() {
        return this.user_list;
    }

    /**
     * Any positive value means more pages remain: 1 gives true, while 0 or a negative value gives
     * false.
     */
    @Override
    public boolean hasMore() {
        return has_more > 0;
    }
}
