/*
 * Wraps one page of recommended User entries for the paging Page interface, together with share
 * data and a title, and moves it through an Android Parcel. Five fields are written and read in a
 * fixed order. getItems and hasMore feed the pager, while the error getters return fixed values.
 */
package com.ss.android.wenda.api.entity.friends;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.paging2.Page;

import java.util.ArrayList;
import java.util.List;

public class RecommendFriendListResponse implements Parcelable, Page<User> {

    public ShareInfo share_data;

    public String recommend_title;

    public List<User> user_list;

    public long offset;

    public int has_more;

    /**
     * The read order (share data, title, users, offset, has_more) must mirror writeToParcel
     * exactly.
     */
    protected RecommendFriendListResponse(Parcel in) {
        share_data = in.readParcelable(ShareInfo.class.getClassLoader());
        recommend_title = in.readString();
        user_list = in.createTypedArrayList(User.CREATOR);
        offset = in.readLong();
        has_more = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(share_data, flags);
        dest.writeString(recommend_title);
        dest.writeTypedList(user_list);
        dest.writeLong(offset);
        dest.writeInt(has_more);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecommendFriendListResponse> CREATOR = new Creator<RecommendFriendListResponse>() {
        @Override
        public RecommendFriendListResponse createFromParcel(Parcel in) {
            return new RecommendFriendListResponse(in);
        }

        @Override
        public RecommendFriendListResponse[] newArray(int size) {
            return new RecommendFriendListResponse[size];
        }
    };

    /**
     * Always 0, and getErrorTips below always returns null.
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
     * Swaps a null user_list for a new empty ArrayList, so callers can iterate without a null
     * check.
     */
    @Override
    public List<User> getItems() {
        return user_list == null ? new ArrayList<User>() : user_list;
    }

    /**
     * True only when has_more is above zero, so a value of 2 counts as more and 0 does not.
     */
    @Override
    public boolean hasMore() {
        return has_more > 0;
    }
}
