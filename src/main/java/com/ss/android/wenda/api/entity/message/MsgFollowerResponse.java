/*
 * One page of follower results for cursor-based paging: a follower list, two cursor bounds, a
 * has_more flag, an anonymous follower count and tips. The constructor reads the list, two longs,
 * two ints and the tips in the order writeToParcel writes them. The CursorPage queries are
 * answered from these same fields. The error methods return constant values (0 and null), so this
 * object holds no error state of its own.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.paging2.CursorPage;
import com.ss.android.wenda.api.entity.common.Tips;

import java.util.List;

public class MsgFollowerResponse implements CursorPage<FollowerCell>, Parcelable {

    public static final Creator<MsgFollowerResponse> CREATOR = new Creator<MsgFollowerResponse>() {
        @Override
        public MsgFollowerResponse[] newArray(int size) {
            return new MsgFollowerResponse[size];
        }

        @Override
        public MsgFollowerResponse createFromParcel(Parcel in) {
            return new MsgFollowerResponse(in);
        }
    };
    public List<FollowerCell> follower_list;
    /**
     * 接口所有返回的最大ID
     */
    public long max_cursor;
    /**
     * 最小的Cursor
     */
    public long min_cursor;
    /**
     * 1 还有更多数据, 0 没有更多数据
     */
    public int has_more;
    /**
     * 匿名粉丝数
     */
    public int anonymous_follower_count;
    public Tips tips;

    protected MsgFollowerResponse(Parcel in) {
        // Elements are rebuilt through FollowerCell.CREATOR, so FollowerCell's own layout is
        // embedded here; a null list stays null.
        this.follower_list = in.createTypedArrayList(FollowerCell.CREATOR);
        this.max_cursor = in.readLong();
        this.min_cursor = in.readLong();
        this.has_more = in.readInt();
        this.anonymous_follower_count = in.readInt();
        this.tips = in.readParcelable(Tips.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.follower_list);
        dest.writeLong(this.max_cursor);
        dest.writeLong(this.min_cursor);
        dest.writeInt(this.has_more);
        dest.writeInt(anonymous_follower_count);
        dest.writeParcelable(this.tips, flags);
    }


    @Override
    public long getMinCursor() {
        return max_cursor;
    }

    @Override
    public long getMaxCursor() {
        return min_cursor;
    }

    @Override
    public List<FollowerCell> getItems() {
        return follower_list;
    }

    @Override
    public boolean hasMore() {
        // Any positive has_more means there are more pages; 0 or a negative value ends paging.
        return has_more > 0;
    }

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
}
