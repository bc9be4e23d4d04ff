/*
 * One page of invited-question cells for offset-based paging, carrying the list, a has_more flag,
 * tips and the offset. Unlike the cursor responses, it implements Page instead of CursorPage and
 * exposes no cursor. Its Parcel layout is the list, an int, the tips and another int, and the
 * constructor reads them back in that order.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.paging2.Page;
import com.ss.android.wenda.api.entity.common.Tips;

import java.util.List;

public class MsgInvitedListResponse implements Page<MsgInvitedCell>, Parcelable {

    public static final Creator<MsgInvitedListResponse> CREATOR = new Creator<MsgInvitedListResponse>() {
        @Override
        public MsgInvitedListResponse[] newArray(int size) {
            return new MsgInvitedListResponse[size];
        }

        @Override
        public MsgInvitedListResponse createFromParcel(Parcel in) {
            return new MsgInvitedListResponse(in);
        }
    };
    public List<MsgInvitedCell> invited_list;
    /**
     * 1 有更多数据
     * 0 没有更多数据
     */
    public int has_more;
    /**
     * 等待回答的提示
     */
    public Tips tips;
    /**
     * 偏移量
     */
    public int offset;

    protected MsgInvitedListResponse(Parcel in) {
        // Each element goes through MsgInvitedCell.CREATOR and so through the BaseMsgCell layout;
        // a null list comes back as null.
        this.invited_list = in.createTypedArrayList(MsgInvitedCell.CREATOR);
        this.has_more = in.readInt();
        this.tips = in.readParcelable(Tips.class.getClassLoader());
        this.offset = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.invited_list);
        dest.writeInt(this.has_more);
        dest.writeParcelable(this.tips, flags);
        dest.writeInt(this.offset);
    }

    @Override
    public List<MsgInvitedCell> getItems() {
        return invited_list;
    }

    @Override
    public boolean hasMore() {
        // A has_more of 1 gives true and 0 gives false; the error methods below return fixed
        // values.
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
