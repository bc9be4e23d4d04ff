/*
 * Carries two int display flags for a post, is_show_answer_user and image_mode, through a Parcel;
 * DynamicBase nests it as show_style. The two ints are written and read in declaration order.
 * Swapping them on only one side would exchange their values without any error.
 */
package com.ss.android.wenda.api.entity.common.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicShowStyleBase implements Parcelable {

    public int is_show_answer_user;  //是否展示答主
    public int image_mode;

    protected DynamicShowStyleBase(Parcel in) {
        is_show_answer_user = in.readInt();
        image_mode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(is_show_answer_user);
        dest.writeInt(image_mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicShowStyleBase> CREATOR = new Creator<DynamicShowStyleBase>() {
        @Override
        public DynamicShowStyleBase createFromParcel(Parcel in) {
            return new DynamicShowStyleBase(in);
        }

        @Override
        public DynamicShowStyleBase[] newArray(int size) {
            return new DynamicShowStyleBase[size];
        }
    };
}
