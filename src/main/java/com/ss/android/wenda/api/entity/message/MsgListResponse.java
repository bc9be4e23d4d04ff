/*
 * One page of the message feed: aggregated summary rows plus regular message cells, with cursor
 * bounds, a has_more flag and tips. Both lists are written with writeTypedList before the scalar
 * fields, and the constructor rebuilds them through the AggregateCell and MsgCell creators in the
 * same order. CursorPage paging sees only msg_list; the aggregated rows are reached only through
 * getAggregateMsgList.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.paging2.CursorPage;
import com.ss.android.wenda.api.entity.common.Tips;

import java.util.List;

/**
 * 消息整体
 */
public class MsgListResponse implements CursorPage<MsgCell>, Parcelable {

    public static final Creator<MsgListResponse> CREATOR = new Creator<MsgListResponse>() {
        @Override
        public MsgListResponse[] newArray(int size) {
            return new MsgListResponse[size];
        }

        @Override
        public MsgListResponse createFromParcel(Parcel in) {
            return new MsgListResponse(in);
        }
    };
    /**
     * 聚合消息
     */
    public List<AggregateCell> aggr_list;
    public List<MsgCell> msg_list;
    /**
     * 接口所有返回的最大ID
     */
    public long max_cursor;
    /**
     * 返回数据中的最小值
     */
    public long min_cursor;
    /**
     * 1 还有更多数据
     */

    public int has_more;

    public Tips tips;

    protected MsgListResponse(Parcel in) {
        // Reading the lists in a different order from writeToParcel would feed message data to the
        // AggregateCell creator and corrupt every later field.
        this.aggr_list = in.createTypedArrayList(AggregateCell.CREATOR);
        this.msg_list = in.createTypedArrayList(MsgCell.CREATOR);
        this.max_cursor = in.readLong();
        this.min_cursor = in.readLong();
        this.has_more = in.readInt();
        this.tips = in.readParcelable(Tips.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.aggr_list);
        dest.writeTypedList(this.msg_list);
        dest.writeLong(this.max_cursor);
        dest.writeLong(this.min_cursor);
        dest.writeInt(this.has_more);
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
    public List<MsgCell> getItems() {
        return msg_list;
    }

    @Override
    public boolean hasMore() {
        // A has_more of 1 means another page can be requested; 0 stops paging.
        return has_more > 0;
    }

    /**
     * Returns the field itself, so changes made to the returned list show up in this response.
     */
    public List<AggregateCell> getAggregateMsgList() {
        return aggr_list;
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
