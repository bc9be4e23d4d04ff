/*
 * Models one hot question with its optional answer. It is passed between components as a Parcel
 * and reported to the impression framework as a cell. The Parcel constructor and writeToParcel
 * share a fixed field order: id, title, schema, hot_value, answer, then max_line. A field added to
 * one must be added at the same spot in the other. Apart from the id, the impression methods
 * return fixed values.
 */
package com.ss.android.wenda.api.entity.hottalk;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.article.common.impression.ImpressionCell;
import com.ss.android.wenda.api.entity.common.Answer;

import org.json.JSONObject;

public class HotTalk implements Parcelable, ImpressionCell {

    public static final Creator<HotTalk> CREATOR = new Creator<HotTalk>() {
        @Override
        public HotTalk[] newArray(int size) {
            return new HotTalk[size];
        }

        @Override
        public HotTalk createFromParcel(Parcel in) {
            return new HotTalk(in);
        }
    };
    /**
     * question id
     */
    public String id;
    /**
     * question name
     */
    public String title;
    /**
     * question name click jump url
     */
    public String schema;
    /**
     * question hot value
     */
    public String hot_value;
    /**
     * answer, null if there is none
     */
    public Answer answer;
    /**
     * question name, max line
     */
    public int max_line;

    protected HotTalk(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.schema = in.readString();
        this.hot_value = in.readString();
        // answer may be null: writeParcelable records the null and this read then yields null.
        this.answer = (Answer) in.readParcelable(Answer.class.getClassLoader());
        this.max_line = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.schema);
        dest.writeString(this.hot_value);
        dest.writeParcelable(this.answer, flags);
        dest.writeInt(this.max_line);
    }

    @Override
    public String getImpressionId() {
        // id is a String, so this call resolves to String.valueOf(Object), and a null id becomes
        // the four-character text "null" instead of null.
        return String.valueOf(id);
    }

    @Override
    public int getImpressionType() {
        return 1;
    }

    @Override
    public JSONObject getImpressionExtras() {
        return null;
    }

    @Override
    public long getMinValidDuration() {
        return 0;
    }

    @Override
    public float getMinViewabilityPercentage() {
        return 0;
    }

    @Override
    public long getMinViewablityDuration() {
        return 0;
    }
}
