/*
 * Carries a cursor, a has_more flag and a list of FeedCell, parcelled in that order. Unlike the
 * other list responses here, the two ints come before the list, and the constructor mirrors that
 * order.
 */
package com.ss.android.wenda.api.entity.actionlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.feed.FeedCell;

import java.util.List;

public class ActionListBrowResponse implements Parcelable {

    public int cursor;
    public int has_more;
    public List<FeedCell> cell_list;

    protected ActionListBrowResponse(Parcel in) {
        cursor = in.readInt();
        has_more = in.readInt();
        // FeedCell.CREATOR rebuilds each element, so the list must hold FeedCell instances written
        // by writeTypedList for the reads to line up.
        cell_list = in.createTypedArrayList(FeedCell.CREATOR);
    }

    public static final Creator<ActionListBrowResponse> CREATOR = new Creator<ActionListBrowResponse>() {
        @Override
        public ActionListBrowResponse createFromParcel(Parcel in) {
            return new ActionListBrowResponse(in);
        }

        @Override
        public ActionListBrowResponse[] newArray(int size) {
            return new ActionListBrowResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(cursor);
        parcel.writeInt(has_more);
        parcel.writeTypedList(cell_list);
    }
}
