/*
 * Groups a user's info, relation, relation counts and block state, which Gson maps from the keys
 * in @SerializedName, and converts them to the common User type through forward2User.
 */
package com.ss.android.wenda.api.entity.ugc.user;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.ss.android.wenda.api.entity.common.User;

import java.io.Serializable;

public class TTUser implements Serializable {
    @SerializedName("info")
    private UserInfo info;
    @SerializedName("relation")
    private UserRelation relation;
    @SerializedName("relation_count")
    private UserRelationCount relationCount;
    @SerializedName("block")
    private UserBlock block;

    @Nullable
    public UserInfo getInfo() {
        return info;
    }

    public void setInfo(UserInfo info) {
        this.info = info;
    }

    @Nullable
    public UserRelation getRelation() {
        return relation;
    }

    public void setRelation(UserRelation relation) {
        this.relation = relation;
    }

    @Nullable
    public UserRelationCount getRelationCount() {
        return relationCount;
    }

    public void setRelationCount(UserRelationCount relationCount) {
        this.relationCount = relationCount;
    }

    public UserBlock getBlock() {
        return block;
    }

    public void setBlock(UserBlock block) {
        this.block = block;
    }

    /**
     * Copies fields from info, relation and block into a new User whose id is the decimal string
     * of the user id, so 42 becomes "42". All three are dereferenced without checks, so a null
     * info, relation or block throws NullPointerException; relationCount is not copied.
     */
    public User forward2User() {
        User user = new User(String.valueOf(info.getUserId()));
        user.uname = info.getName();
        user.user_intro = info.getDesc();
        user.avatar_url = info.getAvatarUrl();
        user.is_verify = info.isVerified();
        user.recommend_reason = info.getVerifiedContent();

        user.user_auth_info = info.getUserAuthInfo();
        user.user_schema = info.getSchema();

        user.is_followed = relation.getIsFollowed();
        user.is_following = relation.getIsFollowing();
        user.is_blocking = block.is_blocking;
        user.is_blocked = block.is_blocked;
        return user;
    }
}
