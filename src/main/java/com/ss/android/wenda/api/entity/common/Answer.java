/*
 * Models a question-and-answer entry: author, text, counters, viewer flags, media lists and
 * navigation schemas. It moves between Android components as a Parcelable and is tracked as an
 * impression cell keyed by its ansid. The Parcel constructor and writeToParcel must walk the
 * fields in exactly the same order, since Parcel data carries no field names. updateAnswer merges
 * a fresher copy of the same answer into this object in place, so anything holding this instance
 * sees the new values. For equals and hashCode, identity is the ansid alone.
 */
package com.ss.android.wenda.api.entity.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.article.common.impression.ImpressionCell;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.answer.AnswerProfitInfo;
import com.ss.android.wenda.api.entity.feed.VideoInfo;
import com.ss.android.wenda.api.entity.repost.RepostParam;

import java.util.List;

import org.json.JSONObject;

public class Answer
        implements Parcelable, ImpressionCell {
    /**
     * Parcel looks up this CREATOR to rebuild Answers; createFromParcel and newArray only delegate
     * to the helper methods, which call the Parcel constructor or allocate an array of the given
     * size.
     */
    public static final Creator<Answer> CREATOR
            = new Creator<Answer>() {
        public Answer[] newAnswerArray(int size) {
            return new Answer[size];
        }

        public Answer createAnswer(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer createFromParcel(Parcel source) {
            return createAnswer(source);
        }

        @Override
        public Answer[] newArray(int size) {
            return newAnswerArray(size);
        }
    };

    public String ansid;
    public String content;
    public long create_time;
    public User user;
    public String abstract_text;
    public int digg_count;
    public int is_digg; //已赞
    public String answer_schema;  // 回答页 schema
    public ShareInfo share_data;
    public int bury_count;// 踩
    public int is_buryed; // 已踩
    public String question_schema;  // 问题页 schema
    public int can_comment; // 是否可评论
    public int status;// 状态
    public String reco_reason;// 推荐原因
    public String qid;
    public int comment_count;
    public int nice_ans_count;
    public int normal_ans_count;
    public int brow_count;
    public int is_ban_comment; // 是否禁评
    public int is_answer_delete; // 回答是否被删除
    public int is_question_delete;//问题是否被删除
    public int is_on_auditing;
    public String post_answer_schema;
    public List<Image> origin_image_list;
    public List<Image> thumb_image_list;
    public List<Image> large_image_list;
    public List<VideoInfo> video_list;
    public String question_title;
    public String edit_answer_schema;
    public int is_repin;
    public String answer_comment_schema;  // 回答评论页问答详情
    public int is_light_answer; //问答 民选 or 大V
    public RepostParam repost_param;
    public int is_hot_rank;
    public AnswerProfitInfo answer_profit;

    /**
     * This field is transient and outside the parcel layout, so this style value resets to 0
     * whenever an Answer is rebuilt from a Parcel.
     */
    public transient int mFollowStyle;

    /**
     * Reads each field in the order writeToParcel wrote it. Adding a field means inserting the
     * read and the write at the same position in both methods; otherwise every later value lands
     * in the wrong field. Nested objects use their own class's loader so their creator can be
     * found.
     */
    protected Answer(Parcel in) {
        ansid = in.readString();
        content = in.readString();
        create_time = in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
        abstract_text = in.readString();
        digg_count = in.readInt();
        is_digg = in.readInt();
        answer_schema = in.readString();
        share_data = in.readParcelable(ShareInfo.class.getClassLoader());
        bury_count = in.readInt();
        is_buryed = in.readInt();
        question_schema = in.readString();
        can_comment = in.readInt();
        status = in.readInt();
        reco_reason = in.readString();
        qid = in.readString();
        comment_count = in.readInt();
        nice_ans_count = in.readInt();
        normal_ans_count = in.readInt();
        brow_count = in.readInt();
        is_ban_comment = in.readInt();
        is_answer_delete = in.readInt();
        is_question_delete = in.readInt();
        is_on_auditing = in.readInt();
        post_answer_schema = in.readString();
        // writeTypedList marks a null list and createTypedArrayList then returns null, so a list
        // that was null before parceling is still null after.
        origin_image_list = in.createTypedArrayList(Image.CREATOR);
        thumb_image_list = in.createTypedArrayList(Image.CREATOR);
        large_image_list = in.createTypedArrayList(Image.CREATOR);
        video_list = in.createTypedArrayList(VideoInfo.CREATOR);
        question_title = in.readString();
        edit_answer_schema = in.readString();
        is_repin = in.readInt();
        answer_comment_schema = in.readString();
        is_light_answer = in.readInt();
        repost_param = in.readParcelable(RepostParam.class.getClassLoader());
        is_hot_rank = in.readInt();
        answer_profit = in.readParcelable(AnswerProfitInfo.class.getClassLoader());
    }

    /**
     * This method must stay in lockstep with the Parcel constructor; flags is passed down so
     * nested parcelables are written with the same context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ansid);
        dest.writeString(content);
        dest.writeLong(create_time);
        dest.writeParcelable(user, flags);
        dest.writeString(abstract_text);
        dest.writeInt(digg_count);
        dest.writeInt(is_digg);
        dest.writeString(answer_schema);
        dest.writeParcelable(share_data, flags);
        dest.writeInt(bury_count);
        dest.writeInt(is_buryed);
        dest.writeString(question_schema);
        dest.writeInt(can_comment);
        dest.writeInt(status);
        dest.writeString(reco_reason);
        dest.writeString(qid);
        dest.writeInt(comment_count);
        dest.writeInt(nice_ans_count);
        dest.writeInt(normal_ans_count);
        dest.writeInt(brow_count);
        dest.writeInt(is_ban_comment);
        dest.writeInt(is_answer_delete);
        dest.writeInt(is_question_delete);
        dest.writeInt(is_on_auditing);
        dest.writeString(post_answer_schema);
        dest.writeTypedList(origin_image_list);
        dest.writeTypedList(thumb_image_list);
        dest.writeTypedList(large_image_list);
        dest.writeTypedList(video_list);
        dest.writeString(question_title);
        dest.writeString(edit_answer_schema);
        dest.writeInt(is_repin);
        dest.writeString(answer_comment_schema);
        dest.writeInt(is_light_answer);
        dest.writeParcelable(repost_param, flags);
        dest.writeInt(is_hot_rank);
        dest.writeParcelable(answer_profit, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two answers are equal when they share a class and an ansid, whatever their other fields
     * hold, so a refreshed copy matches the instance already held.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Answer answer = (Answer) obj;
        return ansid.equals(answer.ansid);
    }


    @Override
    public int hashCode() {
        // Hashes on ansid alone so that it agrees with equals.
        return ansid.hashCode();
    }

    /**
     * Returns a fixed impression type constant for answers; the id reported with it is the ansid.
     */
    @Override
    public int getImpressionType() {
        return 39;
    }

    @Override
    public String getImpressionId() {
        return ansid;
    }

    /**
     * Answers report no extras and zero for every minimum duration and visible fraction.
     */
    @Override
    public JSONObject getImpressionExtras() {
        return null;
    }

    @Override
    public long getMinValidDuration() {
        return 0;
    }

    @Override
    public long getMinViewablityDuration() {
        return 0;
    }

    @Override
    public float getMinViewabilityPercentage() {
        return 0;
    }

    /**
     * Merges info into this answer only when info is a different object with a matching ansid.
     * Text and schemas are taken only if non-empty, counters only if positive, and objects and
     * lists only if non-null. Viewer flags and status fields are always overwritten. Example: with
     * digg_count 12 here and info.digg_count 0, the count stays 12, but is_digg still becomes
     * info.is_digg.
     */
    public void updateAnswer(Answer info) {
        if (info == null || this == info) {
            return;
        }

        // A different ansid means info describes another answer, so nothing is changed.
        if (!StringUtils.equal(ansid, info.ansid)) {
            return;
        }

        if (!StringUtils.isEmpty(info.content)) {
            content = info.content;
        }

        if (info.create_time > 0) {
            create_time = info.create_time;
        }

        if (info.user != null) {
            user = info.user;
        }

        if (!StringUtils.isEmpty(info.abstract_text)) {
            abstract_text = info.abstract_text;
        }

        // Zero is treated as missing, so this method can never lower a counter to 0.
        if (info.digg_count > 0) {
            digg_count = info.digg_count;
        }

        // Flags are copied even when 0, so an update can clear a digg or bury mark.
        is_digg = info.is_digg;

        if (!StringUtils.isEmpty(info.answer_schema)) {
            answer_schema = info.answer_schema;
        }

        if (info.share_data != null) {
            share_data = info.share_data;
        }

        if (info.bury_count > 0) {
            bury_count = info.bury_count;
        }

        is_buryed = info.is_buryed;

        if (!StringUtils.isEmpty(info.question_schema)) {
            question_schema = info.question_schema;
        }

        can_comment = info.can_comment;

        status = info.status;

        if (!StringUtils.isEmpty(info.reco_reason)) {
            reco_reason = info.reco_reason;
        }

        if (!StringUtils.isEmpty(info.qid)) {
            qid = info.qid;
        }

        if (info.comment_count > 0) {
            comment_count = info.comment_count;
        }

        if (info.nice_ans_count > 0) {
            nice_ans_count = info.nice_ans_count;
        }

        if (info.normal_ans_count > 0) {
            normal_ans_count = info.normal_ans_count;
        }

        if (info.brow_count > 0) {
            brow_count = info.brow_count;
        }

        is_ban_comment = info.is_ban_comment;

        is_answer_delete = info.is_answer_delete;

        is_question_delete = info.is_question_delete;

        is_on_auditing = info.is_on_auditing;

        if (!StringUtils.isEmpty(info.post_answer_schema)) {
            post_answer_schema = info.post_answer_schema;
        }

        // The lists are shared by reference with info, not copied element by element.
        if (info.origin_image_list != null) {
            origin_image_list = info.origin_image_list;
        }

        if (info.thumb_image_list != null) {
            thumb_image_list = info.thumb_image_list;
        }

        if (info.large_image_list != null) {
            large_image_list = info.large_image_list;
        }

        if (info.video_list != null) {
            video_list = info.video_list;
        }

        if (!StringUtils.isEmpty(info.question_title)) {
            question_title = info.question_title;
        }

        if (!StringUtils.isEmpty(info.edit_answer_schema)) {
            edit_answer_schema = info.edit_answer_schema;
        }

        is_repin = info.is_repin;

        if (!StringUtils.isEmpty(info.answer_comment_schema)) {
            answer_comment_schema = info.answer_comment_schema;
        }

        is_light_answer = info.is_light_answer;

        // Unlike the other object fields, this one is assigned without a null check, so a null
        // repost_param in info clears the current one.
        repost_param = info.repost_param;

        is_hot_rank = info.is_hot_rank;

        if (info.answer_profit != null) {
            answer_profit = info.answer_profit;
        }
    }
}
