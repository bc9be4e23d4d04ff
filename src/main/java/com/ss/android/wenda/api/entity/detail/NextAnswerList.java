/*
 * Holds a list of NextAnswerDetail entries and a has_more int, carried through a Parcel:
 * writeToParcel writes the typed list and then the int, and the protected constructor behind
 * CREATOR reads them in that order.
 */
package com.ss.android.wenda.api.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NextAnswerList implements Parcelable {
    public List<NextAnswerDetail> answer_list;
    public int has_more;

    protected NextAnswerList(Parcel in) {
        // Entries are rebuilt through NextAnswerDetail.CREATOR; a null list stays null after the
        // round trip.
        answer_list = in.createTypedArrayList(NextAnswerDetail.CREATOR);
        has_more = in.readInt();
    }

    public static final Creator<NextAnswerList> CREATOR = new Creator<NextAnswerList>() {
        @Override
        public NextAnswerList createFromParcel(Parcel in) {
            return new NextAnswerList(in);
        }

        @Override
        public NextAnswerList[] newArray(int size) {
            return new NextAnswerList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(answer_list);
        dest.writeInt(has_more);
    }
}
