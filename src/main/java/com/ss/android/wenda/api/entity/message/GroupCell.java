/*
 * Holds the linked content shown inside a message (image, summary text such as a like count, link
 * and title) and serializes it as four strings. BaseMsgCell nests it with writeParcelable, so a
 * null group cell is allowed there. The read order here must match writeToParcel.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupCell implements Parcelable {

    public static final Creator<GroupCell> CREATOR = new Creator<GroupCell>() {
        @Override
        public GroupCell[] newArray(int size) {
            return new GroupCell[size];
        }

        @Override
        public GroupCell createFromParcel(Parcel in) {
            return new GroupCell(in);
        }
    };
    public String image_url;
    /**
     * 比如“5个赞”或者“5个感谢”
     */
    public String text;
    public String open_url;
    public String title;

    protected GroupCell(Parcel in) {
        // Each readString may yield null when null was written.
        this.image_url = in.readString();
        this.text = in.readString();
        this.open_url = in.readString();
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image_url);
        dest.writeString(this.text);
        dest.writeString(this.open_url);
        dest.writeString(this.title);
    }
}
