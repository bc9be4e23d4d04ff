/*
 * A Parcelable pair of strings, written and read back through CREATOR.
 */
package com.ss.android.wenda.api.entity.answerlist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Header of the folded-answer list: the reason text and the page it links to.
 */
public class FoldReason implements Parcelable {
    public static final Creator<FoldReason> CREATOR = new Creator<FoldReason>() {
        public FoldReason createFromParcel(Parcel parcel) {
            return new FoldReason(parcel);
        }

        public FoldReason[] newArray(int i) {
            return new FoldReason[i];
        }
    };
    public String title;
    public String open_url;

    public int describeContents() {
        return 0;
    }

    protected FoldReason(Parcel parcel) {
        // Reads follow writeToParcel's order, title then open_url; changing the order on one side
        // only would swap the two values.
        this.title = parcel.readString();
        this.open_url = parcel.readString();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeString(this.open_url);
    }
}
