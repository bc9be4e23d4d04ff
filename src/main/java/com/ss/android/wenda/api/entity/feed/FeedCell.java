/*
 * Holds one feed item: an id, a paging cursor, a hot time and an integer cell_type, plus one
 * nullable sub-object for each kind of card. getImpressionExtras looks at cell_type to decide
 * which sub-object to read. The item feeds an impression tracker through the ImpressionCell
 * methods, keyed by cell_id. It also crosses Android components as a Parcelable, and the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. TitleStyle is a
 * value key describing how a title was laid out, and it is kept with a number in titleLineCount.
 */
package com.ss.android.wenda.api.entity.feed;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionCell;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedCell implements Parcelable, ImpressionCell {
    public long cell_id;
    public long cursor;
    public long behot_time;
    public int cell_type;
    public AnswerCell answer_cell;
    public QuestionCell question_cell;
    public ArrayList<FilterWord> filter_words;
    public RecommendUserCell recommend_user_cell;
    public AddFriendCell add_friend_cell;
    public CellCommonStyle cell_common_style;
    public FollowAddFriendCard follow_add_friend_cell;
    public FollowRecommendUserCell follow_reco_user_cell;
    public DynamicCell dongtai_cell;
    public InviteQuestionCell invite_question_cell_card;
    public RankCell user_rank_cell;
    public SubjectCell channel_subject_cell;
    public ActionCell activity_cell;
    public LayerInfo answer_layer_struct; // 回答的层信息
    public VideoCell video_cell;

    /**
     * Kept only in memory: it is transient and writeToParcel does not write it, so a copy rebuilt
     * from a Parcel starts with null here.
     */
    public transient Pair<TitleStyle, Integer> titleLineCount; // 标题样式和行数
    public int displayType;
    public long readTimeStamp;



    /**
     * Value key for title layout: two styles are equal only when text style, text size in pixels
     * and line count all match, so a stored result can be checked against the current view
     * settings.
     */
    public static class TitleStyle {

        private int textStyle = 0;
        private float textSize = 0;
        private int lineCount = 0;

        /**
         * Captures the view's current text size and typeface style. A view with no typeface counts
         * as Typeface.NORMAL, so a null typeface and an explicit normal one give equal keys.
         */
        public static TitleStyle fromView(TextView view, int lineCount) {
            TitleStyle style = new TitleStyle();
            style.textSize = view.getTextSize();
            style.textStyle = view.getTypeface() == null ?
                    Typeface.NORMAL : view.getTypeface().getStyle();
            style.lineCount = lineCount;
            return style;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            TitleStyle that = (TitleStyle) o;

            if (textStyle != that.textStyle) return false;
            // Float.compare is used instead of == so that NaN equals itself and 0.0f differs from
            // -0.0f.
            if (Float.compare(that.textSize, textSize) != 0) return false;
            return lineCount == that.lineCount;

        }

        @Override
        public int hashCode() {
            int result = textStyle;
            // The != test treats -0.0f as equal to +0.0f, so both sizes hash to 0. That is
            // allowed, because equals only ever separates them and never joins them. Example:
            // textStyle 1, textSize 0 and lineCount 2 give 31 * (31 * 1 + 0) + 2 = 963.
            result = 31 * result + (textSize != +0.0f ? Float.floatToIntBits(textSize) : 0);
            result = 31 * result + lineCount;
            return result;
        }
    }

    public FeedCell() {

    }

    @Override
    public String getImpressionId() {
        // The impression identity is cell_id in decimal, so 42 becomes "42".
        return String.valueOf(cell_id);
    }

    @Override
    public int getImpressionType() {
        return 1;
    }

    @Override
    public float getMinViewabilityPercentage() {
        // A zero here, and in the two methods below, sets no minimum visible share or time.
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


    // Extra impression data for invite-question cards (283) and dynamic cells (271)
    @Override
    public JSONObject getImpressionExtras() {
        // Adds extras only when the type matches and the card is present. JSONException is a
        // checked exception, so the catch is there only to satisfy the signature.
        if (cell_type == 283 && invite_question_cell_card != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("source", "wait_for_ans");
            } catch (JSONException e) {
                // ignore
            }
            return jsonObject;
        } else if (cell_type == 271 && dongtai_cell != null && dongtai_cell.dongtai != null) {
            JSONObject jsonObject = new JSONObject();
            String dynamicStyle = null;
            if (dongtai_cell.dongtai.dongtai_type == 1029) {
                dynamicStyle = "ask";
            } else if (dongtai_cell.dongtai.dongtai_type == 1028) {
                dynamicStyle = "answer";
            } else if (dongtai_cell.dongtai.dongtai_type == 1027 ||
                    dongtai_cell.dongtai.dongtai_type == 214) {
                dynamicStyle = "comment_or_share";
            }

            // For an unmapped type the put is skipped, so the object stays empty rather than
            // holding a null value. For example, dongtai_type 1000 returns {} and not null.
            if(!TextUtils.isEmpty(dynamicStyle)){
                try {
                    jsonObject.put("dynamic_style", dynamicStyle);
                } catch (JSONException e) {
                    // ignore
                }
            }

            return jsonObject;
        }
        // Any other cell type, or a matching type whose card is missing, adds no extras.
        return null;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FeedCell feedCell = (FeedCell) o;

        // Equality compares only cell_type, displayType and cell_id. Two cells with the same id
        // but different content count as equal, while the same id under another type or display
        // type does not.
        if (cell_type != feedCell.cell_type) {
            return false;
        }

        if (displayType != feedCell.displayType) {
            return false;
        }

        return cell_id == feedCell.cell_id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits and mixes in cell_type. displayType is left out, which
        // still keeps equal cells hashing alike. Example: cell_id 5 and cell_type 3 give 31 * 5 +
        // 3 = 158.
        int result = (int) (cell_id ^ (cell_id >>> 32));
        result = 31 * result + cell_type;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: a field added here must be read at the same place in
        // the Parcel constructor. answer_cell is followed by video_cell and answer_layer_struct,
        // which is not declaration order.
        dest.writeLong(cell_id);
        dest.writeLong(cursor);
        dest.writeLong(behot_time);
        dest.writeInt(cell_type);
        dest.writeParcelable(answer_cell, flags);
        dest.writeParcelable(video_cell, flags);
        dest.writeParcelable(answer_layer_struct, flags);
        dest.writeParcelable(question_cell, flags);
        // A null list is written as length -1 and comes back as null from createTypedArrayList.
        dest.writeTypedList(filter_words);
        dest.writeParcelable(recommend_user_cell, flags);
        dest.writeParcelable(add_friend_cell, flags);
        dest.writeParcelable(cell_common_style, flags);
        dest.writeParcelable(follow_add_friend_cell, flags);
        dest.writeParcelable(follow_reco_user_cell, flags);
        dest.writeParcelable(dongtai_cell, flags);
        dest.writeParcelable(user_rank_cell, flags);
        dest.writeParcelable(channel_subject_cell, flags);
        dest.writeParcelable(activity_cell, flags);
        dest.writeParcelable(invite_question_cell_card, flags);
        dest.writeInt(displayType);
        dest.writeLong(readTimeStamp);
    }

    /**
     * Mirrors writeToParcel step by step. Each nested object is read with its own class loader,
     * and a null written by writeParcelable reads back as null.
     */
    protected FeedCell(Parcel in) {
        cell_id = in.readLong();
        cursor = in.readLong();
        behot_time = in.readLong();
        cell_type = in.readInt();
        answer_cell = in.readParcelable(AnswerCell.class.getClassLoader());
        video_cell = in.readParcelable(VideoCell.class.getClassLoader());
        answer_layer_struct = in.readParcelable(LayerInfo.class.getClassLoader());
        question_cell = in.readParcelable(QuestionCell.class.getClassLoader());
        filter_words = in.createTypedArrayList(FilterWord.CREATOR);
        recommend_user_cell = in.readParcelable(RecommendUserCell.class.getClassLoader());
        add_friend_cell = in.readParcelable(AddFriendCell.class.getClassLoader());
        cell_common_style = in.readParcelable(CellCommonStyle.class.getClassLoader());
        follow_add_friend_cell = in.readParcelable(FollowAddFriendCard.class.getClassLoader());
        follow_reco_user_cell = in.readParcelable(FollowRecommendUserCell.class.getClassLoader());
        dongtai_cell = in.readParcelable(DynamicCell.class.getClassLoader());
        user_rank_cell = in.readParcelable(RankCell.class.getClassLoader());
        channel_subject_cell = in.readParcelable(SubjectCell.class.getClassLoader());
        activity_cell = in.readParcelable(ActionCell.class.getClassLoader());
        invite_question_cell_card = in.readParcelable(InviteQuestionCell.class.getClassLoader());
        displayType = in.readInt();
        readTimeStamp = in.readLong();
    }

    /**
     * Parcel uses this for a single FeedCell, and FeedDataResponse uses it to rebuild its list of
     * cells.
     */
    public static final Parcelable.Creator<FeedCell> CREATOR = new Parcelable.Creator<FeedCell>() {
        @Override
        public FeedCell createFromParcel(Parcel source) {
            return new FeedCell(source);
        }

        @Override
        public FeedCell[] newArray(int size) {
            return new FeedCell[size];
        }
    };

}
