/*
 * Carries next-answer fields (an ansid, a schema, two display texts, a toast flag and a toast
 * text) through a Parcel. Five strings and one int are written in declaration order and read back
 * in that same order by the protected constructor behind CREATOR.
 */
package com.ss.android.wenda.api.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;

public class NextItem implements Parcelable {
    public String next_ansid;
    public String all_answer_text;
    public String next_answer_schema;
    public String next_answer_text;
    public int is_show_toast;
    public String toast_text;

    protected NextItem(Parcel in) {
        next_ansid = in.readString();
        all_answer_text = in.readString();
        next_answer_schema = in.readString();
        next_answer_text = in.readString();
        // is_show_toast is the only int, read between next_answer_text and toast_text to match
        // where writeToParcel puts it.
        is_show_toast = in.readInt();
        toast_text = in.readString();
    }

    public static final Creator<NextItem> CREATOR = new Creator<NextItem>() {
        @Override
        public NextItem createFromParcel(Parcel in) {
            return new NextItem(in);
        }

        @Override
        public NextItem[] newArray(int size) {
            return new NextItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(next_ansid);
        dest.writeString(all_answer_text);
        dest.writeString(next_answer_schema);
        dest.writeString(next_answer_text);
        dest.writeInt(is_show_toast);
        dest.writeString(toast_text);
    }

}
