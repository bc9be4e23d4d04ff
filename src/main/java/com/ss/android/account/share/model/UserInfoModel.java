package com.ss.android.account.share.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user a shared account signs in as.
 */
public class UserInfoModel {
    @SerializedName("name")
    private String userName;

    @SerializedName("avatar_url")
    private String avatarUrl;

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
