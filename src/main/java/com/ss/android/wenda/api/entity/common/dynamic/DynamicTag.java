/*
 * Describes one topic tag attached to post text (display text, prefix, suffix, schema) and
 * serializes it as four strings; DynamicContent carries a list of these. The constructor and
 * writeToParcel both use the order text, text_prefix, text_suffix, schema. Since all four are
 * strings, a mismatch would not fail; it would just put values in the wrong fields.
 */
package com.ss.android.wenda.api.entity.common.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicTag implements Parcelable {
    public String text; //话题后缀上显示的内容
    public String text_prefix; //转换后加#的内容
    public String text_suffix; //转换后加#号的后的空格
    public String schema;  //跳转和事件回调使用的相同schema

    protected DynamicTag(Parcel in) {
        text = in.readString();
        text_prefix = in.readString();
        text_suffix = in.readString();
        schema = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(text_prefix);
        dest.writeString(text_suffix);
        dest.writeString(schema);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicTag> CREATOR = new Creator<DynamicTag>() {
        @Override
        public DynamicTag createFromParcel(Parcel in) {
            return new DynamicTag(in);
        }

        @Override
        public DynamicTag[] newArray(int size) {
            return new DynamicTag[size];
        }
    };
}
