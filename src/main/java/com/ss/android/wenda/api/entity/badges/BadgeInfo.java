/*
 * Holds one badge count tagged with count_type and show_type; BadgeInfoResponse finds entries by
 * count_type. The three ints are parcelled in the order count_type, count, show_type, and toString
 * prints the same three as name and value pairs.
 */
package com.ss.android.wenda.api.entity.badges;

import android.os.Parcel;
import android.os.Parcelable;

public class BadgeInfo implements Parcelable {
    public static final Creator<BadgeInfo> CREATOR = new Creator<BadgeInfo>() {
        public BadgeInfo createFromParcel(Parcel parcel) {
            return new BadgeInfo(parcel);
        }

        public BadgeInfo[] newArray(int i) {
            return new BadgeInfo[i];
        }
    };
    public int count;
    public int count_type;
    public int show_type;

    public int describeContents() {
        return 0;
    }

    protected BadgeInfo(Parcel parcel) {
        this.count_type = parcel.readInt();
        this.count = parcel.readInt();
        this.show_type = parcel.readInt();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.count_type);
        parcel.writeInt(this.count);
        parcel.writeInt(this.show_type);
    }

    /**
     * Example: count_type 2, count 5 and show_type 1 give "countType = 2, count = 5, showType =
     * 1".
     */
    public String toString() {
        return "countType = " + this.count_type + ", count = " + this.count + ", showType = " + this.show_type;
    }
}
