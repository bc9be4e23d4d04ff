/*
 * Holds one subject entry and moves it through an Android Parcel: its media (Image, VideoInfo),
 * its texts, share data, an id, a list of tabs and a hero flag. The constructor and writeToParcel
 * go over the same ten fields in the same order, and the nested SubjectTabInfo uses the same
 * pattern for its two strings. SubjectCell rebuilds lists of these entries through CREATOR.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.ShareInfo;

import java.util.ArrayList;

public class SubjectInfo implements Parcelable {

    /**
     * Holds a tab id and name; the private read and write pair keeps tab_id ahead of tab_name on
     * both sides.
     */
    static class SubjectTabInfo implements Parcelable {

        public String tab_id;
        public String tab_name;

        protected SubjectTabInfo(Parcel in) {
            tab_id = in.readString();
            tab_name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tab_id);
            dest.writeString(tab_name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SubjectTabInfo> CREATOR = new Creator<SubjectTabInfo>() {
            @Override
            public SubjectTabInfo createFromParcel(Parcel in) {
                return new SubjectTabInfo(in);
            }

            @Override
            public SubjectTabInfo[] newArray(int size) {
                return new SubjectTabInfo[size];
            }
        };
    }

    public Image image;

    public VideoInfo video;

    public String title;

    public String reason;

    public String schema;

    public String content;

    public ShareInfo share_data;

    public String subject_id;

    public ArrayList<SubjectTabInfo> tab_list;

    public int is_hero;

    /**
     * The order of reads is the wire format: moving any line here or in writeToParcel without the
     * matching change makes every later field read the wrong bytes.
     */
    protected SubjectInfo(Parcel in) {
        // Passing the field type's class loader lets the Parcel find the concrete class; a null
        // written by writeParcelable comes back as null.
        image = in.readParcelable(Image.class.getClassLoader());
        video = in.readParcelable(VideoInfo.class.getClassLoader());
        title = in.readString();
        reason = in.readString();
        schema = in.readString();
        content = in.readString();
        share_data = in.readParcelable(ShareInfo.class.getClassLoader());
        subject_id = in.readString();
        // Rebuilt with SubjectTabInfo.CREATOR, so a null tab_list stays null after the round trip.
        tab_list = in.createTypedArrayList(SubjectTabInfo.CREATOR);
        // is_hero is written last as a plain int, so the reader must consume it after the tab
        // list.
        is_hero = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(image, flags);
        dest.writeParcelable(video, flags);
        dest.writeString(title);
        dest.writeString(reason);
        dest.writeString(schema);
        dest.writeString(content);
        dest.writeParcelable(share_data, flags);
        dest.writeString(subject_id);
        dest.writeTypedList(tab_list);
        dest.writeInt(is_hero);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubjectInfo> CREATOR = new Creator<SubjectInfo>() {
        @Override
        public SubjectInfo createFromParcel(Parcel in) {
            return new SubjectInfo(in);
        }

        @Override
        public SubjectInfo[] newArray(int size) {
            return new SubjectInfo[size];
        }
    };

}
