/*
 * Bundles a video with its question, answer, extra display settings and comment as one feed cell,
 * and moves it through an Android Parcel. Each field is a nested Parcelable, written and read in
 * the same fixed order.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.Question;

public class VideoCell implements Parcelable {

    public VideoInfo video;

    public Question question;

    public Answer answer;

    public VideoExtra video_cell_extra;

    public Comment comment;

    /**
     * Each readParcelable uses its own type's class loader and returns null where the matching
     * field was null when written.
     */
    protected VideoCell(Parcel in) {
        video = in.readParcelable(VideoInfo.class.getClassLoader());
        question = in.readParcelable(Question.class.getClassLoader());
        answer = in.readParcelable(Answer.class.getClassLoader());
        video_cell_extra = in.readParcelable(VideoExtra.class.getClassLoader());
        comment = in.readParcelable(Comment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (video, question, answer, extra, comment) must match the
        // constructor's read order exactly.
        dest.writeParcelable(video, flags);
        dest.writeParcelable(question, flags);
        dest.writeParcelable(answer, flags);
        dest.writeParcelable(video_cell_extra, flags);
        dest.writeParcelable(comment, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoCell> CREATOR = new Creator<VideoCell>() {
        @Override
        public VideoCell createFromParcel(Parcel in) {
            return new VideoCell(in);
        }

        @Override
        public VideoCell[] newArray(int size) {
            return new VideoCell[size];
        }
    };

}
