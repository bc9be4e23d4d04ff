/*
 * A single report option with display text and a numeric type, plus a selection flag for the UI.
 * The parse methods turn org.json values back into strings and let Gson map them onto this class,
 * either one item or a list. Items cross component boundaries as a Parcelable that writes type,
 * content and the selection flag in that order.
 */
package com.ss.android.newmedia.activity.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.common.utility.StringUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportItem implements Parcelable{
    @SerializedName("text")
    public String content;
    @SerializedName("type")
    public int type;
    public boolean isSelected = false;

    public ReportItem() {

    }

    /**
     * Must read fields in exactly the order writeToParcel writes them: int type, string content,
     * then one byte where any nonzero value means selected.
     */
    protected ReportItem(Parcel in) {
        type = in.readInt();
        content = in.readString();
        isSelected = in.readByte() != 0;
    }

    public boolean isValid() {
        // Valid only with non-empty text and a type of 0 or more; a type of -1 is rejected.
        return !StringUtils.isEmpty(content) && type >= 0;
    }
    /**
     * A null object returns null; Gson maps the "text" key to content and "type" to type.
     */
    public static ReportItem parse(JSONObject object) {
        if (object == null) return null;
        Gson gson = new Gson();
        Type type = new TypeToken<ReportItem>() {
        }.getType();
        return gson.fromJson(object.toString(), type);
    }

    public static List<ReportItem> parse(JSONArray object) {
        if (object == null) return null;
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List element type, so Gson builds ReportItem
        // objects instead of generic maps.
        Type type = new TypeToken<List<ReportItem>>(){}.getType();
        return gson.fromJson(object.toString(), type);
    }

    public static final Creator<ReportItem> CREATOR = new Creator<ReportItem>() {
        @Override
        public ReportItem createFromParcel(Parcel in) {
            return new ReportItem(in);
        }

        @Override
        public ReportItem[] newArray(int size) {
            return new ReportItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeString(content);
        parcel.writeByte((byte) (isSelected ? 1 : 0));
    }
}
