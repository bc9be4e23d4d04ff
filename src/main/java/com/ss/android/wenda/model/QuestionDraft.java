/*
 * Holds a question draft made of its id, title, content, thumbnail and large image lists and tags,
 * and copies it through a Parcel. writeToParcel and the Parcel constructor must keep the same
 * order, three strings followed by three typed lists, because Parcel data carries no field names
 * and any mismatch shifts every later read.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿model
 */
public class QuestionDraft implements Parcelable {
    // 问题提交事件
    public static final String COMMIT_EVENT = "question_commit";
    // 问题编辑事件
    public static final String EDIT_EVENT = "question_edit";
    // 问题id
    public String mQid;
    // 标题
    public String mTitle;
    // 内容
    public String mContent;
    // thumb图
    public List<Image> mThumbImages;
    // large图
    public List<Image> mLargeImages;
    // 标签信息
    public List<ConcernTag> mTags;

    /**
     * A fresh draft starts with empty strings and empty lists rather than nulls, so callers can
     * add images or tags straight away.
     */
    public QuestionDraft() {
        mQid = "";
        mTitle = "";
        mContent = "";
        mThumbImages = new ArrayList<>();
        mLargeImages = new ArrayList<>();
        mTags = new ArrayList<>();

    }

    protected QuestionDraft(Parcel in) {
        mQid = in.readString();
        mTitle = in.readString();
        mContent = in.readString();
        // createTypedArrayList rebuilds each element with the given CREATOR, and a list written as
        // null comes back as null, not as an empty list.
        mThumbImages = in.createTypedArrayList(Image.CREATOR);
        mLargeImages = in.createTypedArrayList(Image.CREATOR);
        mTags = in.createTypedArrayList(ConcernTag.CREATOR);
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

    @Override
    public int describeContents() {
        return 0;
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
}
