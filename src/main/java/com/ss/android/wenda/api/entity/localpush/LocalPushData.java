/*
 * Wraps a list of local push messages so the whole batch can pass through a Parcel. Each element
 * is written and rebuilt through LocalPushMessage's own Parcel layout.
 */
package com.ss.android.wenda.api.entity.localpush;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LocalPushData implements Parcelable {

    public static final Creator<LocalPushData> CREATOR = new Creator<LocalPushData>() {
        @Override
        public LocalPushData[] newArray(int size) {
            return new LocalPushData[size];
        }

        @Override
        public LocalPushData createFromParcel(Parcel in) {
            return new LocalPushData(in);
        }
    };
    public List<LocalPushMessage> message_list;

    protected LocalPushData(Parcel in) {
        // A null list written by writeTypedList comes back as null here, and an empty list comes
        // back as an empty list.
        message_list = in.createTypedArrayList(LocalPushMessage.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(message_list);
    }
}
