/*
 * Wraps one page of feed results: paging and login values as ints, an opaque extra string,
 * optional tips and the list of FeedCell items. It is Parcelable, and the Parcel constructor reads
 * fields back in the same fixed order writeToParcel writes them. Each cell in data goes through
 * FeedCell's own writeToParcel and CREATOR.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Tips;

import java.util.ArrayList;

public class FeedDataResponse implements Parcelable {
    public int login_status;
    public int total_number;
    public int has_more;
    public int has_more_to_refresh;
    public String extra;
    public Tips tips;
    public ArrayList<FeedCell> data;

    public FeedDataResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(login_status);
        dest.writeInt(total_number);
        dest.writeInt(has_more);
        dest.writeInt(has_more_to_refresh);
        dest.writeString(extra);
        dest.writeParcelable(tips, flags);
        // A null data list round-trips as null rather than as an empty list, so readers must still
        // check it.
        dest.writeTypedList(data);
    }

    protected FeedDataResponse(Parcel in) {
        login_status = in.readInt();
        total_number = in.readInt();
        has_more = in.readInt();
        has_more_to_refresh = in.readInt();
        extra = in.readString();
        tips = in.readParcelable(Tips.class.getClassLoader());
        // Needs FeedCell.CREATOR to build each element. The list is read last because it is
        // written last.
        data = in.createTypedArrayList(FeedCell.CREATOR);
    }

    public static final Parcelable.Creator<FeedDataResponse> CREATOR = new Parcelable.Creator<FeedDataResponse>() {
        @Override
        public FeedDataResponse createFromParcel(Parcel source) {
            return new FeedDataResponse(source);
        }

        @Override
        public FeedDataResponse[] newArray(int size) {
            return new FeedDataResponse[size];
        }
    };
}
