/*
 * Pairs an integer is_ban_comment flag with content text and parcels them as an int followed by a
 * string. The constructor reads the same two values in the same order.
 */
package com.ss.android.wenda.api.entity.answer;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerRaw implements Parcelable {
    /**
     * The flag is kept as an int rather than a boolean, so any value written, not only 0 or 1, is
     * read back unchanged.
     */
    public int is_ban_comment;
    public String content;

    protected AnswerRaw(Parcel in) {
        is_ban_comment = in.readInt();
        content = in.readString();
    }

    public static final Creator<AnswerRaw> CREATOR = new Creator<AnswerRaw>() {
        @Override
        public AnswerRaw createFromParcel(Parcel in) {
            return new AnswerRaw(in);
        }

        @Override
        public AnswerRaw[] newArray(int size) {
            return new AnswerRaw[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(is_ban_comment);
        parcel.writeString(content);
    }
}
