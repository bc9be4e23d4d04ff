/*
 * Describes one hot-talk item: id, title, image, schema, recommendation reasons, an attached
 * answer and a line limit. It parcels all seven fields in declaration order and reports itself to
 * impression tracking through ImpressionCell. The impression methods return fixed values except
 * the id, so every item shares one type and zero thresholds.
 */
package com.ss.android.wenda.api.entity.oldhottalk;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.article.common.impression.ImpressionCell;
import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.Answer;

import java.util.ArrayList;

import org.json.JSONObject;

public class HotTalk implements Parcelable, ImpressionCell {
    public String id;
    public String title;
    public Image hottalk_image;
    public String schema;
    public ArrayList<HotTalkRecommendReason> recommend_reason_list;
    public Answer answer;
    public int max_line;

    /**
     * Each read matches writeToParcel in position and kind: two strings, an image, a string, a
     * typed list of reasons, an answer, then max_line. The nested parcelables are rebuilt with
     * their own class loaders.
     */
    protected HotTalk(Parcel in) {
        id = in.readString();
        title = in.readString();
        hottalk_image = in.readParcelable(Image.class.getClassLoader());
        schema = in.readString();
        recommend_reason_list = in.createTypedArrayList(HotTalkRecommendReason.CREATOR);
        answer = in.readParcelable(Answer.class.getClassLoader());
        max_line = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeParcelable(hottalk_image, flags);
        dest.writeString(schema);
        dest.writeTypedList(recommend_reason_list);
        dest.writeParcelable(answer, flags);
        dest.writeInt(max_line);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HotTalk> CREATOR = new Creator<HotTalk>() {
        @Override
        public HotTalk createFromParcel(Parcel in) {
            return new HotTalk(in);
        }

        @Override
        public HotTalk[] newArray(int size) {
            return new HotTalk[size];
        }
    };

    /**
     * String.valueOf on the id gives the literal "null" when id is null instead of throwing, so
     * the impression id is never null.
     */
    @Override
    public String getImpressionId() {
        return String.valueOf(id);
    }

    /**
     * No extra impression data is attached for these items.
     */
    @Override
    public JSONObject getImpressionExtras() {
        return null;
    }

    /**
     * Zero for the viewability percentage and for both durations means this cell sets no minimum
     * visible share or time of its own.
     */
    @Override
    public float getMinViewabilityPercentage() {
        return 0;
    }

    @Override
    public long getMinViewablityDuration() {
        return 0;
    }

    @Override
    public long getMinValidDuration() {
        return 0;
    }

    /**
     * A fixed impression type of 1 applies to every hot-talk item, whatever its content.
     */
    @Override
    public int getImpressionType() {
        return 1;
    }
}
