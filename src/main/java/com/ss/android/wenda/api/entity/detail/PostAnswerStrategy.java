/*
 * Bundles four PostAnswerDetail entries, one per style slot (default, top, bottom, float), and
 * moves them through a Parcel. Each slot is written with writeParcelable and read with
 * readParcelable in the same fixed order, so any slot may be null and still keep its place.
 */
package com.ss.android.wenda.api.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;

public class PostAnswerStrategy implements Parcelable {
    public PostAnswerDetail show_default; //朴素样式
    public PostAnswerDetail show_top;
    public PostAnswerDetail show_bottom;  //下部框样式
    public PostAnswerDetail show_float;   //浮窗样式

    protected PostAnswerStrategy(Parcel in) {
        // All four reads use PostAnswerDetail's class loader and share one type, so reading
        // show_top before show_default would silently swap the two styles instead of failing.
        show_default = in.readParcelable(PostAnswerDetail.class.getClassLoader());
        show_top = in.readParcelable(PostAnswerDetail.class.getClassLoader());
        show_bottom = in.readParcelable(PostAnswerDetail.class.getClassLoader());
        show_float = in.readParcelable(PostAnswerDetail.class.getClassLoader());
    }

    public static final Creator<PostAnswerStrategy> CREATOR = new Creator<PostAnswerStrategy>() {
        @Override
        public PostAnswerStrategy createFromParcel(Parcel in) {
            return new PostAnswerStrategy(in);
        }

        @Override
        public PostAnswerStrategy[] newArray(int size) {
            return new PostAnswerStrategy[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(show_default, flags);
        dest.writeParcelable(show_top, flags);
        dest.writeParcelable(show_bottom, flags);
        dest.writeParcelable(show_float, flags);
    }
}
