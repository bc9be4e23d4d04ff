/*
 * Wraps one answer entry for parceling: an id, a nested Answer, a schema and an Image. The nested
 * Answer and Image travel as their own Parcelables inside this record. The constructor reads
 * ansid, answer, schema and image in the same order that writeToParcel writes them.
 */
package com.ss.android.wenda.api.entity.common.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.Answer;

public class ActionAnswerData implements Parcelable {
    public String ansid;
    public Answer answer;
    public String schema;
    public Image image;

    protected ActionAnswerData(Parcel in) {
        ansid = in.readString();
        // Answer's class loader is passed so the nested object's class can be resolved; an answer
        // written as null reads back as null.
        answer = in.readParcelable(Answer.class.getClassLoader());
        schema = in.readString();
        image = in.readParcelable(Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ansid);
        dest.writeParcelable(answer, flags);
        dest.writeString(schema);
        dest.writeParcelable(image, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActionAnswerData> CREATOR = new Creator<ActionAnswerData>() {
        @Override
        public ActionAnswerData createFromParcel(Parcel in) {
            return new ActionAnswerData(in);
        }

        @Override
        public ActionAnswerData[] newArray(int size) {
            return new ActionAnswerData[size];
        }
    };
}
