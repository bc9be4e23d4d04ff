/*
 * Holds integer switches and two schema strings for a video cell, and moves them through an
 * Android Parcel. Ints and strings are interleaved, so the read sequence in the constructor must
 * mirror writeToParcel field by field.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoExtra implements Parcelable {

    public int video_click_type;

    public int play_type;

    public String question_title_schema;
    public String video_schema;

    public int display_video_type;

    public int show_answer;

    public int show_mode;

    public int answer_cell_label_style;

    public int is_content_show_uname;

    /**
     * A Parcel has no field names, so if one readInt is swapped for a readString here, every later
     * value is taken from the wrong place.
     */
    protected VideoExtra(Parcel in) {
        video_click_type = in.readInt();
        play_type = in.readInt();
        question_title_schema = in.readString();
        video_schema = in.readString();
        display_video_type = in.readInt();
        show_answer = in.readInt();
        show_mode = in.readInt();
        answer_cell_label_style = in.readInt();
        is_content_show_uname = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two strings sit third and fourth, between the ints, and the same slots are expected
        // on read.
        dest.writeInt(video_click_type);
        dest.writeInt(play_type);
        dest.writeString(question_title_schema);
        dest.writeString(video_schema);
        dest.writeInt(display_video_type);
        dest.writeInt(show_answer);
        dest.writeInt(show_mode);
        dest.writeInt(answer_cell_label_style);
        dest.writeInt(is_content_show_uname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoExtra> CREATOR = new Creator<VideoExtra>() {
        @Override
        public VideoExtra createFromParcel(Parcel in) {
            return new VideoExtra(in);
        }

        @Override
        public VideoExtra[] newArray(int size) {
            return new VideoExtra[size];
        }
    };

}
