/*
 * Holds a subject block made of a text and a list of SubjectInfo entries, and moves it through an
 * Android Parcel. The constructor must read fields in the same order writeToParcel writes them:
 * first the string, then the typed list.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubjectCell implements Parcelable {

    public String subject_text;

    public ArrayList<SubjectInfo> subject_list;

    protected SubjectCell(Parcel in) {
        subject_text = in.readString();
        // A null list is written as length -1, so it is read back as null, not as an empty list.
        subject_list = in.createTypedArrayList(SubjectInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subject_text);
        dest.writeTypedList(subject_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubjectCell> CREATOR = new Creator<SubjectCell>() {
        @Override
        public SubjectCell createFromParcel(Parcel in) {
            return new SubjectCell(in);
        }

        @Override
        public SubjectCell[] newArray(int size) {
            return new SubjectCell[size];
        }
    };

}
