/*
 * Holds an answer's data for passing between Android components as a Parcel: the Answer, its
 * permission flags, next-item data, repost parameters and three strings. CREATOR builds instances
 * through the protected constructor, which must read the seven fields in exactly the order
 * writeToParcel writes them. Nested objects go through readParcelable with their own class loader,
 * and strings or nested objects written as null read back as null.
 */
package com.ss.android.wenda.api.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.repost.RepostParam;

public class AnswerInfo implements Parcelable {
    public Answer answer;
    public DetailPerm perm;
    public String etag;
    public String context;
    public NextItem next_item;
    public String question_schema;
    public RepostParam repost_param;

    /**
     * The order here mirrors writeToParcel field for field, and the Parcel stores no field names,
     * so swapping any two reads would misalign every later field.
     */
    protected AnswerInfo(Parcel in) {
        answer = in.readParcelable(Answer.class.getClassLoader());
        perm = in.readParcelable(DetailPerm.class.getClassLoader());
        etag = in.readString();
        context = in.readString();
        next_item = in.readParcelable(NextItem.class.getClassLoader());
        question_schema = in.readString();
        repost_param = in.readParcelable(RepostParam.class.getClassLoader());
    }

    public static final Creator<AnswerInfo> CREATOR = new Creator<AnswerInfo>() {
        @Override
        public AnswerInfo createFromParcel(Parcel in) {
            return new AnswerInfo(in);
        }

        @Override
        public AnswerInfo[] newArray(int size) {
            return new AnswerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(answer, flags);
        dest.writeParcelable(perm, flags);
        dest.writeString(etag);
        dest.writeString(context);
        dest.writeParcelable(next_item, flags);
        dest.writeString(question_schema);
        dest.writeParcelable(repost_param, flags);
    }
}
