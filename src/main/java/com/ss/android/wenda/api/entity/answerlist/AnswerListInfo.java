/*
 * Wraps one Answer as a list row that can pass through a Parcel and report impressions. The Parcel
 * constructor reads cell_type, layout_type, answer, show_lines and max_lines in the same order
 * writeToParcel writes them. The impression getters forward to whichever ImpressionCell was given
 * to setImpressionController, and return 0 or null until one is set.
 */
package com.ss.android.wenda.api.entity.answerlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.article.common.impression.ImpressionCell;
import com.ss.android.wenda.api.entity.common.Answer;

import org.json.JSONObject;

public class AnswerListInfo implements Parcelable, ImpressionCell {
    public static final Creator<AnswerListInfo> CREATOR = new Creator<AnswerListInfo>() {
        public AnswerListInfo createFromParcel(Parcel parcel) {
            return new AnswerListInfo(parcel);
        }

        public AnswerListInfo[] newArray(int i) {
            return new AnswerListInfo[i];
        }
    };
    public Answer answer;
    public int cell_type;
    public int layout_type;
    public int max_lines;
    public ImpressionCell mImpressionItem;
    public int show_lines;

    /**
     * Unlike the other impression getters, both duration thresholds are fixed at 0 rather than
     * delegated to mImpressionItem.
     */
    public long getMinValidDuration() {
        return 0;
    }

    public long getMinViewablityDuration() {
        return 0;
    }

    public AnswerListInfo(Answer answer) {
        this.answer = answer;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order must mirror writeToParcel exactly, since Parcel values carry no names;
     * mImpressionItem is not written, so a restored copy reports default impression values until
     * setImpressionController is called again.
     */
    protected AnswerListInfo(Parcel parcel) {
        this.cell_type = parcel.readInt();
        this.layout_type = parcel.readInt();
        this.answer = (Answer) parcel.readParcelable(Answer.class.getClassLoader());
        this.show_lines = parcel.readInt();
        this.max_lines = parcel.readInt();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.cell_type);
        parcel.writeInt(this.layout_type);
        parcel.writeParcelable(this.answer, i);
        parcel.writeInt(this.show_lines);
        parcel.writeInt(this.max_lines);
    }

    /**
     * Null when no answer is attached, for example when the Answer constructor was given null.
     */
    public String getAnswerId() {
        if (this.answer != null) {
            return this.answer.ansid;
        }
        return null;
    }

    public void setImpressionController(ImpressionCell impressionCell) {
        this.mImpressionItem = impressionCell;
    }

    public float getMinViewabilityPercentage() {
        return this.mImpressionItem == null ? 0.0f : this.mImpressionItem.getMinViewabilityPercentage();
    }

    public int getImpressionType() {
        return this.mImpressionItem == null ? 0 : this.mImpressionItem.getImpressionType();
    }

    public String getImpressionId() {
        return this.mImpressionItem == null ? null : this.mImpressionItem.getImpressionId();
    }

    public JSONObject getImpressionExtras() {
        return this.mImpressionItem == null ? null : this.mImpressionItem.getImpressionExtras();
    }
}
