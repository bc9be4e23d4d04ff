/*
 * Gathers nineteen fields sent alongside an answer (ids, title, user, status tips, images, entry
 * sources and settings strings) and moves them through a Parcel or into JSON. The protected
 * constructor behind CREATOR reads the fields in exactly the order writeToParcel writes them,
 * mixing strings, three ints, three nested Parcelables and a typed Image list. toJson serializes
 * the whole object through the shared JsonParser instance.
 */
package com.ss.android.wenda.api.entity.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.article.dex.impl.JsonParser;
import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.WendaExtraUser;

import java.util.List;

public class WendaExtra implements Parcelable {
    public String title;
    public String qid;
    public String ansid;
    public String show_time;
    public PostAnswerStrategy show_post_answer_strategy;
    public String etag;
    public WendaExtraUser user;
    public AnswerStatusTips answer_status_tips;
    public int is_light;
    public String content;
    public List<Image> image_list;
    public int need_return;
    public String enter_from;
    public String parent_enterfrom;
    public String list_schema;
    public String is_following;
    public String wenda_app_version;
    public String h5_settings;
    public int wddetail_show_nativeheader;

    protected WendaExtra(Parcel in) {
        title = in.readString();
        qid = in.readString();
        ansid = in.readString();
        show_time = in.readString();
        // Nested objects are read with their own class loader; a strategy written as null reads
        // back as null.
        show_post_answer_strategy = in.readParcelable(PostAnswerStrategy.class.getClassLoader());
        etag = in.readString();
        user = in.readParcelable(WendaExtraUser.class.getClassLoader());
        answer_status_tips = in.readParcelable(AnswerStatusTips.class.getClassLoader());
        is_light = in.readInt();
        content = in.readString();
        // Images are rebuilt with Image.CREATOR; a null list survives as null rather than empty.
        image_list = in.createTypedArrayList(Image.CREATOR);
        need_return = in.readInt();
        enter_from = in.readString();
        parent_enterfrom = in.readString();
        list_schema = in.readString();
        // is_following is kept as a String in both methods, so changing it to an int on one side
        // only would break every read after it.
        is_following = in.readString();
        wenda_app_version = in.readString();
        h5_settings = in.readString();
        // This is the last field on both sides; a new field added after it must also be written
        // after wddetail_show_nativeheader in writeToParcel.
        wddetail_show_nativeheader = in.readInt();
    }

    public static final Creator<WendaExtra> CREATOR = new Creator<WendaExtra>() {
        @Override
        public WendaExtra createFromParcel(Parcel in) {
            return new WendaExtra(in);
        }

        @Override
        public WendaExtra[] newArray(int size) {
            return new WendaExtra[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(qid);
        dest.writeString(ansid);
        dest.writeString(show_time);
        dest.writeParcelable(show_post_answer_strategy, flags);
        dest.writeString(etag);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(answer_status_tips, flags);
        dest.writeInt(is_light);
        dest.writeString(content);
        dest.writeTypedList(image_list);
        dest.writeInt(need_return);
        dest.writeString(enter_from);
        dest.writeString(parent_enterfrom);
        dest.writeString(list_schema);
        dest.writeString(is_following);
        dest.writeString(wenda_app_version);
        dest.writeString(h5_settings);
        dest.writeInt(wddetail_show_nativeheader);
    }

    /**
     * Passes WendaExtra.class so JsonParser serializes by this declared type; the returned string
     * is whatever that parser produces for the object.
     */
    public static String toJson(WendaExtra wendaExtra) {
        return JsonParser.getInstance().toJson(wendaExtra, WendaExtra.class);
    }
}
