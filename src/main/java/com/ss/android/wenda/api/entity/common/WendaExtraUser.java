/*
 * Carries one user's display fields (ids, names, intro, avatar link, verification flag, schema,
 * auth info) across Android Parcel boundaries. writeToParcel and the protected constructor handle
 * the same nine fields in the same order, user_id first and user_auth_info last. A Parcel is read
 * back by position with no field names, so both methods must keep that order.
 */
package com.ss.android.wenda.api.entity.common;

import android.os.Parcel;
import android.os.Parcelable;

public class WendaExtraUser implements Parcelable {
    public int is_verify;
    public String schema;
    public String user_id;
    public String user_intro;
    public String user_name;
    public String user_profile_image_url;
    public String description;
    public String user_auth_info;
    public String screen_name;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a string written as null reads
     * back as null.
     */
    protected WendaExtraUser(Parcel in) {
        user_id = in.readString();
        screen_name = in.readString();
        user_intro = in.readString();
        is_verify = in.readInt();
        schema = in.readString();
        user_name = in.readString();
        user_profile_image_url = in.readString();
        description = in.readString();
        user_auth_info = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(screen_name);
        dest.writeString(user_intro);
        // is_verify sits fourth in the stream, between user_intro and schema; moving it on only
        // one side shifts every later read.
        dest.writeInt(is_verify);
        dest.writeString(schema);
        dest.writeString(user_name);
        dest.writeString(user_profile_image_url);
        dest.writeString(description);
        dest.writeString(user_auth_info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling, so it must stay public,
     * static and keep that name.
     */
    public static final Creator<WendaExtraUser> CREATOR = new Creator<WendaExtraUser>() {
        @Override
        public WendaExtraUser createFromParcel(Parcel in) {
            return new WendaExtraUser(in);
        }

        @Override
        public WendaExtraUser[] newArray(int size) {
            return new WendaExtraUser[size];
        }
    };
}
