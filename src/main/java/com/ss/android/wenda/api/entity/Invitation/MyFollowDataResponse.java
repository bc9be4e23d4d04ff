/*
 * Holds one page of InviteUserCell entries with paging fields and an AddFriendCard, and implements
 * both Parcelable and the Page interface. getItems returns the stored list itself, and hasMore
 * turns the integer flag into a boolean. The error accessors always report code 0 and null tips,
 * whatever the data holds.
 */
package com.ss.android.wenda.api.entity.Invitation;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.paging2.Page;

import java.util.List;

public class MyFollowDataResponse implements Parcelable, Page<InviteUserCell> {

    public List<InviteUserCell> candidate_invite_user;
    public int has_more;
    /**
     * offset is a long and is written with writeLong, unlike the int offset in
     * ActionAnswerListResponse, so the read and write calls must both stay long-sized.
     */
    public long offset;
    public int is_show_add_friend_card;
    public AddFriendCard add_friend_card;

    protected MyFollowDataResponse(Parcel in) {
        candidate_invite_user = in.createTypedArrayList(InviteUserCell.CREATOR);
        has_more = in.readInt();
        offset = in.readLong();
        is_show_add_friend_card = in.readInt();
        add_friend_card = in.readParcelable(AddFriendCard.class.getClassLoader());
    }

    public static final Creator<MyFollowDataResponse> CREATOR = new Creator<MyFollowDataResponse>() {
        @Override
        public MyFollowDataResponse createFromParcel(Parcel in) {
            return new MyFollowDataResponse(in);
        }

        @Override
        public MyFollowDataResponse[] newArray(int size) {
            return new MyFollowDataResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(candidate_invite_user);
        parcel.writeInt(has_more);
        parcel.writeLong(offset);
        parcel.writeInt(is_show_add_friend_card);
        parcel.writeParcelable(add_friend_card, i);
    }

    @Override
    public List<InviteUserCell> getItems() {
        return candidate_invite_user;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorTips() {
        return null;
    }

    @Override
    public boolean hasMore() {
        // Any positive has_more counts as another page: 1 gives true, while 0 or a negative value
        // gives false.
        return has_more > 0;
    }

}
