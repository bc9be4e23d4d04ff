/*
 * Carries a titled list of AssociationData results and a max_line limit through an Android Parcel.
 * Parcelling the list recurses into each item, which in turn parcels its Question, Answer and
 * HighLight list.
 */
package com.ss.android.wenda.api.entity.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NewQuestionAssociationResponse implements Parcelable {
    public List<AssociationData> result;
    public String title;
    public int max_line; //搜索联想词 最大显示行数

    /**
     * Order is list, title, max_line; the list is read first because writeToParcel writes it
     * first, and a null result list round-trips as null.
     */
    protected NewQuestionAssociationResponse(Parcel in) {
        result = in.createTypedArrayList(AssociationData.CREATOR);
        title = in.readString();
        max_line = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(result);
        dest.writeString(title);
        dest.writeInt(max_line);
    }

    public static final Parcelable.Creator<NewQuestionAssociationResponse> CREATOR = new Parcelable.Creator<NewQuestionAssociationResponse>() {
        @Override
        public NewQuestionAssociationResponse createFromParcel(Parcel in) {
            return new NewQuestionAssociationResponse(in);
        }

        @Override
        public NewQuestionAssociationResponse[] newArray(int size) {
            return new NewQuestionAssociationResponse[size];
        }
    };
}
