/*
 * Holds a response's badge list and lets callers look up or remove entries by count_type. Gson
 * fills badgeInfos from the key badgeinfo, mytips or count_list, and the list is parcelled as a
 * typed BadgeInfo list. Both lookups synchronize on the instance, so a removal cannot interleave
 * with a search.
 */
package com.ss.android.wenda.api.entity.badges;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.ListIterator;

public class BadgeInfoResponse implements Parcelable {
    public static final Creator<BadgeInfoResponse> CREATOR = new Creator<BadgeInfoResponse>() {
        public BadgeInfoResponse createFromParcel(Parcel parcel) {
            return new BadgeInfoResponse(parcel);
        }

        public BadgeInfoResponse[] newArray(int i) {
            return new BadgeInfoResponse[i];
        }
    };
    @SerializedName(alternate = {"mytips", "count_list"}, value = "badgeinfo")
    List<BadgeInfo> badgeInfos;

    public int describeContents() {
        return 0;
    }

    protected BadgeInfoResponse(Parcel parcel) {
        this.badgeInfos = parcel.createTypedArrayList(BadgeInfo.CREATOR);
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.badgeInfos);
    }

    /**
     * Returns the first non-null entry whose count_type matches; null when the list is absent or
     * nothing matches.
     */
    public synchronized BadgeInfo getBadgeInfo(int countType) {
        if (this.badgeInfos == null) {
            return null;
        }
        for (BadgeInfo badgeInfo : this.badgeInfos) {
            if (!(badgeInfo == null || countType != badgeInfo.count_type)) {
                return badgeInfo;
            }
        }
        return null;
    }

    /**
     * Removes every matching entry through the iterator, not just the first; returns true whenever
     * the list exists, even if nothing was removed.
     */
    public synchronized boolean clearBadgeInfo(int countType) {
        if (this.badgeInfos == null) {
            return false;
        }
        ListIterator<BadgeInfo> listIterator = this.badgeInfos.listIterator();
        while (listIterator.hasNext()) {
            BadgeInfo badgeInfo = listIterator.next();
            if (!(badgeInfo == null || countType != badgeInfo.count_type)) {
                listIterator.remove();
            }
        }
        return true;
    }
}
