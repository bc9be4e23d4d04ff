package com.ss.android.wenda.api.entity.ugc.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's follower count, as the profile JSON carries it under relation_count.
 */
public class UserRelationCount implements Serializable {
    @SerializedName("followers_count")
    private int followerCount;

    public int getFollowerCount() {
        return followerCount;
    }
}
