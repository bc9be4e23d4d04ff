/*
 * Holds display settings for an answer cell (several int flags, a schema string and a nested
 * WendaImage) and parcels them.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerExtra implements Parcelable {
    public int show_answer;
    public String schema;
    public WendaImage wenda_image;
    public int show_mode;
    public int answer_cell_label_style;
    public int is_content_show_uname;


    /**
     * Read order must match writeToParcel: an int, a string, the WendaImage, then three ints.
     * Dropping the WendaImage read, for example, would make show_mode read the first bytes of the
     * image record.
     */
    protected AnswerExtra(Parcel in) {
        show_answer = in.readInt();
        schema = in.readString();
        wenda_image = in.readParcelable(WendaImage.class.getClassLoader());
        show_mode = in.readInt();
        answer_cell_label_style = in.readInt();
        is_content_show_uname = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(show_answer);
        dest.writeString(schema);
        dest.writeParcelable(wenda_image, flags);
        dest.writeInt(show_mode);
        dest.writeInt(answer_cell_label_style);
        dest.writeInt(is_content_show_uname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnswerExtra> CREATOR = new Creator<AnswerExtra>() {
        @Override
        public AnswerExtra createFromParcel(Parcel in) {
            return new AnswerExtra(in);
        }

        @Override
        public AnswerExtra[] newArray(int size) {
            return new AnswerExtra[size];
        }
    };
}
