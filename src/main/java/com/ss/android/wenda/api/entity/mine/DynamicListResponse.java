/*
 * Holds a page of FeedCell entries that Gson maps from the "dongtai_list" key onto dongtaiList,
 * with cursor state kept in BaseCursorResponse. Both parcel read and write handle the parent
 * fields before the list.
 */
package com.ss.android.wenda.api.entity.mine;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ss.android.wenda.api.entity.BaseCursorResponse;
import com.ss.android.wenda.api.entity.feed.FeedCell;

import java.util.ArrayList;

public class DynamicListResponse extends BaseCursorResponse implements Parcelable {

    @SerializedName("dongtai_list")
    public ArrayList<FeedCell> dongtaiList;

    /**
     * A null list written by writeTypedList comes back as null here, not as an empty list, so code
     * that reads dongtaiList must handle both cases.
     */
    protected DynamicListResponse(Parcel in) {
        super(in);
        dongtaiList = in.createTypedArrayList(FeedCell.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(dongtaiList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicListResponse> CREATOR = new Creator<DynamicListResponse>() {
        @Override
        public DynamicListResponse createFromParcel(Parcel in) {
            return new DynamicListResponse(in);
        }

        @Override
        public DynamicListResponse[] newArray(int size) {
            return new DynamicListResponse[size];
        }
    };
}
