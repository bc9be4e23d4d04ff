/*
 * Describes one following answer by schema, toast flag and ansid, carried through a Parcel in that
 * order; it can be built empty with the public constructor or rebuilt by CREATOR, and equals
 * identifies entries by ansid alone.
 */
package com.ss.android.wenda.api.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.common.utility.StringUtils;

public class NextAnswerDetail implements Parcelable {
    public String schema;
    public int show_toast;
    public String ansid;

    public NextAnswerDetail() {}

    protected NextAnswerDetail(Parcel in) {
        schema = in.readString();
        show_toast = in.readInt();
        ansid = in.readString();
    }

    public static final Creator<NextAnswerDetail> CREATOR = new Creator<NextAnswerDetail>() {
        @Override
        public NextAnswerDetail createFromParcel(Parcel in) {
            return new NextAnswerDetail(in);
        }

        @Override
        public NextAnswerDetail[] newArray(int size) {
            return new NextAnswerDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schema);
        dest.writeInt(show_toast);
        dest.writeString(ansid);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NextAnswerDetail) {
            return StringUtils.equal(ansid, ((NextAnswerDetail) o).ansid);
        } else {
            return false;
        }
    }
}
