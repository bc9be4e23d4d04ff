/*
 * Models a question page: title, author, body as a ContentDesc, answer counts, share data, concern
 * tags, and the viewer's follow state plus permission flags for editing, deleting, reporting and
 * answering. It travels between Android components as a Parcelable. The nested User, ContentDesc,
 * ShareInfo and ConcernTag list are each rebuilt through their own class loader or creator.
 */
package com.ss.android.wenda.api.entity.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Question implements Parcelable {
    public static final Creator<Question> CREATOR
            = new Creator<Question>() {
        public Question[] newQuestionArray(int size) {
            return new Question[size];
        }

        public Question createQuestion(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question createFromParcel(Parcel source) {
            return createQuestion(source);
        }

        @Override
        public Question[] newArray(int size) {
            return newQuestionArray(size);
        }
    };

    /**
     * Declared first but parceled last, after can_report: the constructor and writeToParcel set
     * the parcel order, not the declaration order.
     */
    public int can_answer;
    public String qid;
    public String title;
    public long create_time;
    public User user;
    public ContentDesc content;
    public int nice_ans_count;
    public int normal_ans_count;
    public ShareInfo share_data;
    public int status;
    public ArrayList<ConcernTag> concern_tag_list;
    public int is_follow;
    public int follow_count;
    public int can_edit;  //是否可以编辑问题 1/0
    public int show_edit;  //是否显示编辑
    public int can_delete;  //是否可以删除问题 1/0
    public int show_delete;  //是否显示删除
    public String post_answer_url;  //去回答
    public String question_list_schema;  //问答页面 schema
    public int is_answered;  // 是否已回答
    public int can_edit_tag;  //是否可以编辑标签
    public int can_report;  //是否可以举报

    /**
     * Reads must follow writeToParcel field for field; these two methods alone define the parcel
     * layout, so a field read out of order shifts every value after it.
     */
    protected Question(Parcel in) {
        qid = in.readString();
        title = in.readString();
        create_time = in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
        // The nested body is rebuilt with ContentDesc's own class loader; content written as null
        // reads back as null.
        content = in.readParcelable(ContentDesc.class.getClassLoader());
        nice_ans_count = in.readInt();
        normal_ans_count = in.readInt();
        share_data = in.readParcelable(ShareInfo.class.getClassLoader());
        status = in.readInt();
        // A null tag list round-trips as null, so readers cannot assume an empty list.
        concern_tag_list = in.createTypedArrayList(ConcernTag.CREATOR);
        is_follow = in.readInt();
        follow_count = in.readInt();
        can_edit = in.readInt();
        show_edit = in.readInt();
        can_delete = in.readInt();
        show_delete = in.readInt();
        post_answer_url = in.readString();
        question_list_schema = in.readString();
        is_answered = in.readInt();
        can_edit_tag = in.readInt();
        can_report = in.readInt();
        can_answer = in.readInt();
    }

    /**
     * New fields belong at the same position in both this method and the constructor, so existing
     * values keep their slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qid);
        dest.writeString(title);
        dest.writeLong(create_time);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(content, flags);
        dest.writeInt(nice_ans_count);
        dest.writeInt(normal_ans_count);
        dest.writeParcelable(share_data, flags);
        dest.writeInt(status);
        dest.writeTypedList(concern_tag_list);
        dest.writeInt(is_follow);
        dest.writeInt(follow_count);
        dest.writeInt(can_edit);
        dest.writeInt(show_edit);
        dest.writeInt(can_delete);
        dest.writeInt(show_delete);
        dest.writeString(post_answer_url);
        dest.writeString(question_list_schema);
        dest.writeInt(is_answered);
        dest.writeInt(can_edit_tag);
        dest.writeInt(can_report);
        dest.writeInt(can_answer);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
