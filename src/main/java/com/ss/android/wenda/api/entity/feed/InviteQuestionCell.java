/*
 * Describes one invite-question card: the Question, a schema and its text, a head text and image
 * url, and an is_profit_user int. FeedCell adds impression extras for it when cell_type is 283. It
 * crosses components as a Parcelable whose Parcel constructor reads fields in the same order
 * writeToParcel writes them.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.wenda.api.entity.common.Question;

public class InviteQuestionCell implements Parcelable {

    public Question question;
    public String schema;
    public String schema_text;
    public String head_text;
    public String head_url;
    public int is_profit_user;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.question, flags);
        dest.writeString(this.schema);
        dest.writeString(this.schema_text);
        dest.writeString(this.head_text);
        dest.writeString(this.head_url);
        dest.writeInt(this.is_profit_user);
    }

    /**
     * The Question is nested and read with its own class loader; a null question reads back as
     * null.
     */
    protected InviteQuestionCell(Parcel in) {
        this.question = in.readParcelable(Question.class.getClassLoader());
        this.schema = in.readString();
        this.schema_text = in.readString();
        this.head_text = in.readString();
        this.head_url = in.readString();
        // The int is read last because writeToParcel writes it last.
        this.is_profit_user = in.readInt();
    }

    public static final Parcelable.Creator<InviteQuestionCell> CREATOR = new Parcelable.Creator<InviteQuestionCell>() {
        @Override
        public InviteQuestionCell createFromParcel(Parcel source) {
            return new InviteQuestionCell(source);
        }

        @Override
        public InviteQuestionCell[] newArray(int size) {
            return new InviteQuestionCell[size];
        }
    };
}
