/*
 * Holds one page of a concern list response: a count, a has-more flag and the ConcernModel
 * entries. Gson fills it from JSON through parse, and as a Parcelable it writes the entries in
 * ConcernModel's own parcel format, so the read and write orders of both classes must stay in
 * step.
 */
package com.ss.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class ConcernResponseModel implements Parcelable {
    @SerializedName("count")
    private int count;
    @SerializedName("has_more")
    private boolean hasMore;
    @SerializedName("user_concern_list")
    private List<ConcernModel> userConcernList;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<ConcernModel> getUserConcernList() {
        return userConcernList;
    }

    public void setUserConcernList(List<ConcernModel> userConcernList) {
        this.userConcernList = userConcernList;
    }

    /**
     * Goes through the object's string form into Gson with ConcernResponseTypeToken as the target
     * type, so nested "user_concern_list" entries become ConcernModel objects.
     */
    public static ConcernResponseModel parse(JSONObject jsonObject) {
        Gson gson = new Gson();
        Type type = new ConcernResponseTypeToken().getType();
        return gson.fromJson(jsonObject.toString(), type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        // The flag is written as byte 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte(this.hasMore ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.userConcernList);
    }

    public ConcernResponseModel() {
    }

    protected ConcernResponseModel(Parcel in) {
        this.count = in.readInt();
        this.hasMore = in.readByte() != 0;
        // Each element is rebuilt through ConcernModel.CREATOR, matching writeTypedList in
        // writeToParcel.
        this.userConcernList = in.createTypedArrayList(ConcernModel.CREATOR);
    }

    public static final Parcelable.Creator<ConcernResponseModel> CREATOR = new Parcelable.Creator<ConcernResponseModel>() {
        @Override
        public ConcernResponseModel createFromParcel(Parcel source) {
            return new ConcernResponseModel(source);
        }

        @Override
        public ConcernResponseModel[] newArray(int size) {
            return new ConcernResponseModel[size];
        }
    };
}
