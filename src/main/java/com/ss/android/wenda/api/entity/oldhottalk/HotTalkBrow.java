/*
 * Carries one page of the hot-talk listing: an integer offset and has_more for paging, a list of
 * HotTalk items and a list of HotBarInfo entries. Parceling writes the two ints and then the two
 * typed lists, and the constructor reads them back in exactly that order.
 */
package com.ss.android.wenda.api.entity.oldhottalk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HotTalkBrow implements Parcelable {
    public int offset;
    public int has_more;
    public ArrayList<HotTalk> hot_talk_list;
    public ArrayList<HotBarInfo> hotbar_list;

    /**
     * Both lists are rebuilt through their element CREATORs. Typed lists carry no type tag in the
     * parcel, so reading hotbar_list before hot_talk_list would misparse both.
     */
    protected HotTalkBrow(Parcel in) {
        offset = in.readInt();
        has_more = in.readInt();
        hot_talk_list = in.createTypedArrayList(HotTalk.CREATOR);
        hotbar_list = in.createTypedArrayList(HotBarInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(offset);
        dest.writeInt(has_more);
        dest.writeTypedList(hot_talk_list);
        dest.writeTypedList(hotbar_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HotTalkBrow> CREATOR = new Creator<HotTalkBrow>() {
        @Override
        public HotTalkBrow createFromParcel(Parcel in) {
            return new HotTalkBrow(in);
        }

        @Override
        public HotTalkBrow[] newArray(int size) {
            return new HotTalkBrow[size];
        }
    };
}
