/*
 * Holds an activity card: title, description, open text, icon, activity schema, an int offset and
 * a list of ActionAnswerData entries, all flattened into a Parcel. The order in the Parcel differs
 * from declaration order: answer_list is declared first but is written and read last, after
 * offset. Both methods must keep that sequence.
 */
package com.ss.android.wenda.api.entity.common.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;

import java.util.List;

public class ActionCellData implements Parcelable {
    public List<ActionAnswerData> answer_list;
    public String acitivity_id;
    public Image icon;
    public String title;
    public String description;
    public String open_text;
    public String activity_schema;

    public int offset;

    protected ActionCellData(Parcel in) {
        acitivity_id = in.readString();
        icon = in.readParcelable(Image.class.getClassLoader());
        title = in.readString();
        description = in.readString();
        open_text = in.readString();
        activity_schema = in.readString();
        offset = in.readInt();
        // Each element is built through ActionAnswerData.CREATOR. If a null list was written,
        // writeTypedList stored a length of -1, so this yields null rather than an empty list.
        answer_list = in.createTypedArrayList(ActionAnswerData.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(acitivity_id);
        dest.writeParcelable(icon, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(open_text);
        dest.writeString(activity_schema);
        dest.writeInt(offset);
        dest.writeTypedList(answer_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActionCellData> CREATOR = new Creator<ActionCellData>() {
        @Override
        public ActionCellData createFromParcel(Parcel in) {
            return new ActionCellData(in);
        }

        @Override
        public ActionCellData[] newArray(int size) {
            return new ActionCellData[size];
        }
    };
}
