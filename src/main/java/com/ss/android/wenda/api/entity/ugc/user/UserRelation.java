/*
 * Holds a user's relation state, a remark name plus int friend, following and followed flags,
 * which Gson maps from the keys in @SerializedName; TTUser.forward2User copies the following and
 * followed values onto User.
 */
package com.ss.android.wenda.api.entity.ugc.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserRelation implements Serializable {
    /**
     * Uses the same remark_name key as UserInfo.reMarkName, so that name can arrive in either
     * object.
     */
    @SerializedName("remark_name")
    private String remarkName;

    @SerializedName("is_friend")
    private int isFriend;

    @SerializedName("is_following")
    private int isFollowing;

    @SerializedName("is_followed")
    private int isFollowed;

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public int getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(int isFollowing) {
        this.isFollowing = isFollowing;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }
}
