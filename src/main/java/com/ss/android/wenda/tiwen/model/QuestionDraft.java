/*
 * A parcelable question draft holding an id, a title, body text, two image lists and a list of
 * ConcernTag values. Fields start as empty strings and empty lists, so a new draft has no null
 * members. The Parcel constructor and writeToParcel move all six fields in one fixed order, and
 * each list is rebuilt through its element type's CREATOR.
 */
package com.ss.android.wenda.tiwen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

import java.util.ArrayList;
import java.util.List;

public class QuestionDraft implements Parcelable {
    public static final String EDIT_EVENT = "question_edit";//编辑提问草稿事件
    public static final String COMMIT_EVENT = "question_commit";//提交提问草稿事件

    public String mQid = "";

    public String mTitle = "";

    public String mContent = "";

    public List<Image> mThumbImages = new ArrayList<Image>();

    public List<Image> mLargeImages = new ArrayList<Image>();

    public List<ConcernTag> mTags = new ArrayList<ConcernTag>();

    public QuestionDraft() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, using Image.CREATOR and
     * ConcernTag.CREATOR for the typed lists; both sides must change together.
     */
    protected QuestionDraft(Parcel in) {
        mQid = in.readString();
        mTitle = in.readString();
        mContent = in.readString();
        mThumbImages = in.createTypedArrayList(Image.CREATOR);
        mLargeImages = in.createTypedArrayList(Image.CREATOR);
        mTags = in.createTypedArrayList(ConcernTag.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mQid);
        dest.writeString(mTitle);
        dest.writeString(mContent);
        dest.writeTypedList(mThumbImages);
        dest.writeTypedList(mLargeImages);
        dest.writeTypedList(mTags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuestionDraft> CREATOR = new Creator<QuestionDraft>() {
        @Override
        public QuestionDraft createFromParcel(Parcel in) {
            return new QuestionDraft(in);
        }

        @Override
        public QuestionDraft[] newArray(int size) {
            return new QuestionDraft[size];
        }
    };
}
