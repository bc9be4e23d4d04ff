/*
 * Holds a count and a tip text for a category refresh and passes them through a Parcel, writing
 * the int before the string. The constructor must read them back in that same order.
 */
package com.ss.android.wenda.api.entity.main;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryRefreshTips implements Parcelable {

    public static final Creator<CategoryRefreshTips> CREATOR = new Creator<CategoryRefreshTips>() {
        @Override
        public CategoryRefreshTips[] newArray(int size) {
            return new CategoryRefreshTips[size];
        }

        @Override
        public CategoryRefreshTips createFromParcel(Parcel in) {
            return new CategoryRefreshTips(in);
        }
    };
    /**
     * 推荐问答数目
     */
    public int count;
    /**
     * 提示语
     */
    public String tip;

    protected CategoryRefreshTips(Parcel in) {
        // A missing tip survives as null, because writeString and readString carry null through.
        count = in.readInt();
        tip = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(tip);
    }
}
