/*
 * Holds a list of ActionAnswerData with a has_more flag and an int offset, parcelled as list, int,
 * int. The constructor that CREATOR calls must read in exactly the order writeToParcel writes,
 * because parcel fields carry no names.
 */
package com.ss.android.wenda.api.entity.actionlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.action.ActionAnswerData;

import java.util.List;

public class ActionAnswerListResponse implements Parcelable {

    public List<ActionAnswerData> answer_list;
    public int has_more;
    /**
     * offset is stored and parcelled as an int. Widening it to long would mean changing readInt
     * and writeInt together.
     */
    public int offset;

    protected ActionAnswerListResponse(Parcel in) {
        answer_list = in.createTypedArrayList(ActionAnswerData.CREATOR);
        has_more = in.readInt();
        offset = in.readInt();
    }

    public static final Creator<ActionAnswerListResponse> CREATOR = new Creator<ActionAnswerListResponse>() {
        @Override
        public ActionAnswerListResponse createFromParcel(Parcel in) {
            return new ActionAnswerListResponse(in);
        }

        @Override
        public ActionAnswerListResponse[] newArray(int size) {
            return new ActionAnswerListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(answer_list);
        parcel.writeInt(has_more);
        parcel.writeInt(offset);
    }
}
