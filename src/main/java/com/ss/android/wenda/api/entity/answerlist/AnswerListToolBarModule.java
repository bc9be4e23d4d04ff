/*
 * Holds one toolbar entry with paired selected and unselected icon URLs and texts, a schema string
 * and an icon_type, and moves it through a Parcel. The Parcel constructor reads the five strings
 * and then the int in exactly the order writeToParcel writes them.
 */
package com.ss.android.wenda.api.entity.answerlist;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerListToolBarModule implements Parcelable {
    public static final Creator<AnswerListToolBarModule> CREATOR = new Creator<AnswerListToolBarModule>() {
        public AnswerListToolBarModule createFromParcel(Parcel parcel) {
            return new AnswerListToolBarModule(parcel);
        }

        public AnswerListToolBarModule[] newArray(int i) {
            return new AnswerListToolBarModule[i];
        }
    };
    public int icon_type;
    public String schema;
    public String select_icon_url;
    public String select_text;
    public String unselect_icon_url;
    public String unselect_text;

    /**
     * Leaves every string null and icon_type 0 until the public fields are assigned directly.
     */
    public AnswerListToolBarModule() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so null fields come back as null here.
     */
    protected AnswerListToolBarModule(Parcel parcel) {
        this.select_icon_url = parcel.readString();
        this.unselect_icon_url = parcel.readString();
        this.select_text = parcel.readString();
        this.unselect_text = parcel.readString();
        this.schema = parcel.readString();
        this.icon_type = parcel.readInt();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.select_icon_url);
        parcel.writeString(this.unselect_icon_url);
        parcel.writeString(this.select_text);
        parcel.writeString(this.unselect_text);
        parcel.writeString(this.schema);
        parcel.writeInt(this.icon_type);
    }
}
