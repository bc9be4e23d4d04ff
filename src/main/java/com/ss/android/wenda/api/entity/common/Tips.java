/*
 * A prompt shown to the user, holding display text, a link to open, a type, a display duration and
 * an app name, all as strings passed between components as a Parcelable.
 */
package com.ss.android.wenda.api.entity.common;

import android.os.Parcel;
import android.os.Parcelable;

public class Tips implements Parcelable {
    public static final Creator<Tips> CREATOR
            = new Creator<Tips>() {
        public Tips[] newTipsArray(int size) {
            return new Tips[size];
        }

        public Tips createTips(Parcel in) {
            return new Tips(in);
        }

        @Override
        public Tips createFromParcel(Parcel source) {
            return createTips(source);
        }

        @Override
        public Tips[] newArray(int size) {
            return newTipsArray(size);
        }
    };

    public String display_info;
    public String open_url;
    public String type;
    /**
     * Kept as a string rather than a number, so any numeric use needs parsing first.
     */
    public String display_duration;
    public String app_name;

    /**
     * The five strings are read in the same order writeToParcel writes them; nulls round-trip as
     * null.
     */
    protected Tips(Parcel in) {
        display_info = in.readString();
        open_url = in.readString();
        type = in.readString();
        display_duration = in.readString();
        app_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(display_info);
        dest.writeString(open_url);
        dest.writeString(type);
        dest.writeString(display_duration);
        dest.writeString(app_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
