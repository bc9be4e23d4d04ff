package com.ss.android.contact.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.wenda.api.entity.ugc.user.TTUser;

/**
 * A user to mention, with the character positions of the search words in the name and in the
 * remark name.
 */
public class ContactModel extends BaseModel {
    @SerializedName("user")
    public TTUser user;

    @SerializedName("highlight")
    public HightLight highlight;

    public static class HightLight {
        @SerializedName("name")
        public int[] name;

        @SerializedName("remark_name")
        public int[] remark_name;
    }
}
