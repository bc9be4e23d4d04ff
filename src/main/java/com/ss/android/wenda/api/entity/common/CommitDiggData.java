/*
 * Wraps the user tied to a digg action so it can cross Android components as a Parcelable; its
 * only state is that user, written and read as one nested parcelable.
 */
package com.ss.android.wenda.api.entity.common;

import android.os.Parcel;
import android.os.Parcelable;

public class CommitDiggData implements Parcelable {
    public static final Parcelable.Creator<CommitDiggData> CREATOR
            = new Parcelable.Creator<CommitDiggData>() {

        public CommitDiggData[] newCommitDiggDataArray(int size) {
            return new CommitDiggData[size];
        }

        public CommitDiggData createCommitDiggData(Parcel in) {
            return new CommitDiggData(in);
        }

        @Override
        public CommitDiggData createFromParcel(Parcel source) {
            return createCommitDiggData(source);
        }

        @Override
        public CommitDiggData[] newArray(int size) {
            return newCommitDiggDataArray(size);
        }
    };

    public User user;

    /**
     * The constructor is protected, so outside this package and its subclasses instances come from
     * Parcel through CREATOR; a user written as null reads back as null.
     */
    protected CommitDiggData(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
