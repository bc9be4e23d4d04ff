/*
 * Describes an activity feed cell: an icon, several texts, a schema string and a paged list of
 * ActionAnswerData, all moved through a Parcel. The strings, the nested Image and the paging ints
 * are written first and the answer list last. The constructor reads them back in the same order,
 * so both methods must change together.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.action.ActionAnswerData;

import java.util.List;

public class ActionCell implements Parcelable {
    public String activity_id;
    public Image icon;
    public String title;
    public String desc;
    public String open_text;
    public String activity_schema;
    public int offset;
    /**
     * An int flag rather than a boolean; nothing in this class converts it.
     */
    public int has_more;
    public List<ActionAnswerData> answer_list;


    protected ActionCell(Parcel in) {
        activity_id = in.readString();
        icon = in.readParcelable(Image.class.getClassLoader());
        title = in.readString();
        desc = in.readString();
        open_text = in.readString();
        activity_schema = in.readString();
        offset = in.readInt();
        has_more = in.readInt();
        // Each element is rebuilt with ActionAnswerData.CREATOR. A null list written by
        // writeTypedList reads back as null.
        answer_list = in.createTypedArrayList(ActionAnswerData.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activity_id);
        dest.writeParcelable(icon, flags);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(open_text);
        dest.writeString(activity_schema);
        dest.writeInt(offset);
        dest.writeInt(has_more);
        dest.writeTypedList(answer_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActionCell> CREATOR = new Creator<ActionCell>() {
        @Override
        public ActionCell createFromParcel(Parcel in) {
            return new ActionCell(in);
        }

        @Override
        public ActionCell[] newArray(int size) {
            return new ActionCell[size];
        }
    };
}
