/*
 * Holds one option a user can pick to filter feed content. Gson maps the JSON keys filter_word_id,
 * name and is_selected onto its fields, and Parcelable carries all four fields between components.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FilterWord implements Parcelable {
    @SerializedName("filter_word_id")
    public final String id;
    @SerializedName("name")
    public final String name;
    @SerializedName("is_selected")
    public int isSelected;
    /**
     * It has no SerializedName, so Gson matches it by its own field name; the boolean constructor
     * leaves it at 0.
     */
    public int show_dislike;

    /**
     * Stores the boolean as 1 or 0, the same int form that the JSON is_selected key fills in.
     */
    public FilterWord(String id, String name, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.isSelected = isSelected ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(isSelected);
        dest.writeInt(show_dislike);
    }

    /**
     * Reads in the order writeToParcel writes: id, name, isSelected, then show_dislike. The final
     * fields can be set only in constructors like this one.
     */
    protected FilterWord(Parcel in) {
        id = in.readString();
        name = in.readString();
        isSelected = in.readInt();
        show_dislike = in.readInt();
    }

    public static final Parcelable.Creator<FilterWord> CREATOR = new Parcelable.Creator<FilterWord>() {
        @Override
        public FilterWord createFromParcel(Parcel source) {
            return new FilterWord(source);
        }

        @Override
        public FilterWord[] newArray(int size) {
            return new FilterWord[size];
        }
    };
}
