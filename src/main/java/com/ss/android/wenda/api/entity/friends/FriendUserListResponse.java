/*
 * Wraps one page of FriendUserCell items for the paging Page interface and moves it through an
 * Android Parcel. The list, offset and has_more flag are written and read in that order. getItems
 * and hasMore are what the pager reads, while the two error getters return fixed values.
 */
package com.ss.android.wenda.api.entity.friends;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ss.android.wenda.api.paging2.Page;

import java.util.ArrayList;
import java.util.List;

public class FriendUserListResponse implements Parcelable, Page<FriendUserCell> {

    // 列表也可能以 contact 或 weibo 字段返回, 需要多字段查找，只能使用alternate
    @SerializedName(
            value = "friend_list",
            alternate = { "contact", "weibo" }
    )
    public List<FriendUserCell> friend_list;

    public long offset;

    public int has_more;

    /**
     * Reads list, long, int in the same order writeToParcel writes them.
     */
    protected FriendUserListResponse(Parcel in) {
        friend_list = in.createTypedArrayList(FriendUserCell.CREATOR);
        offset = in.readLong();
        has_more = in.readInt();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(friend_list);
        dest.writeLong(offset);
        dest.writeInt(has_more);
    }
    public static final Creator<FriendUserListResponse> CREATOR = new Creator<FriendUserListResponse>() {
        @Override
        public FriendUserListResponse createFromParcel(Parcel in) {
            return new FriendUserListResponse(in);
        }

        @Override
        public FriendUserListResponse[] newArray(int size) {
            return new FriendUserListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always returns 0, so any error check built on this response never sees a failure code.
     */
    @Override
    @Deprecated
    public int getErrorCode() {
        return 0;
    }

    @Override
    @Deprecated
    public String getErrorTips() {
        return null;
    }

    /**
     * Never returns null: if friend_list is missing, it returns a fresh empty list, but items
     * added to that list are not kept in the response.
     */
    @Override
    public List<FriendUserCell> getItems() {
        return friend_list == null ? new ArrayList<FriendUserCell>() : friend_list;
    }

    /**
     * Any positive has_more means more pages; for example, 1 gives true, while 0 or a negative
     * value gives false.
     */
    @Override
    public boolean hasMore() {
        return has_more > 0;
    }
}
