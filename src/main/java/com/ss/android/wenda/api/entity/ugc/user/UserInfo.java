/*
 * Describes a user's profile, including name, description, schema, avatar, verification and media
 * fields, with Gson reading each field from the key in its @SerializedName. Getters and setters
 * expose the fields, and TTUser.forward2User reads several of them to build a User.
 */
package com.ss.android.wenda.api.entity.ugc.user;

import com.bytedance.common.utility.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {
    @SerializedName("user_id")
    private long userId;
    /**
     * Gson reads this field from usr_name or either alternate key but writes only usr_name; when a
     * JSON object holds more than one of them, the last one read wins. desc and schema follow the
     * same rule.
     */
    @SerializedName(alternate = {"name", "uname"}, value = "usr_name")
    private String name;
    @SerializedName("remark_name")
    public String reMarkName;
    @SerializedName(alternate = {"desc", "user_intro"}, value = "usr_desc")
    private String desc;
    @SerializedName(alternate = {"schema", "user_schema"}, value = "usr_schema")
    private String schema;
    @SerializedName("user_auth_info")
    private String userAuthInfo;

    @SerializedName("avatar_url")
    private String avatarUrl;
    @SerializedName("medals")
    private String[] medals;
    @SerializedName("user_decoration")
    private String userDecoration;
    /**
     * This is an int, not a boolean, and isVerified() returns it unchanged.
     */
    @SerializedName("user_verified")
    private int isVerified;
    @SerializedName("verified_content")
    private String verifiedContent;
    @SerializedName("is_pgc")
    private int isPgc;
    @SerializedName("media_id")
    private String mediaID;

    public int isVerified() {
        return isVerified;
    }

    public void setVerified(int verified) {
        isVerified = verified;
    }

    public String getVerifiedContent() {
        return verifiedContent;
    }

    public void setVerifiedContent(String verifiedContent) {
        this.verifiedContent = verifiedContent;
    }

    /**
     * Returns the is_pgc int, which is separate from getIsPgc, whose result depends on mediaID
     * alone.
     */
    public int isPgc() {
        return isPgc;
    }

    public void setPgc(int pgc) {
        isPgc = pgc;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUserAuthInfo() {
        return userAuthInfo;
    }

    public void setUserAuthInfo(String user_auth_info) {
        this.userAuthInfo = user_auth_info;
    }

    /**
     * Returns true when StringUtils.isEmpty reports mediaID as not empty; setIsPgc is the only
     * method here that sets mediaID.
     */
    public boolean getIsPgc() {
        return !StringUtils.isEmpty(mediaID);
    }

    /**
     * Despite the boolean-looking name, this stores the given media id string; passing a non-empty
     * id makes getIsPgc return true.
     */
    public void setIsPgc(String mediaId) {
        mediaID = mediaId;
    }

    public String[] getMedals() {
        return medals;
    }

    public void setMedals(String[] medals) {
        this.medals = medals;
    }

    public String getUserDecoration() {
        return userDecoration;
    }

    public void setUserDecoration(String user_decoration) {
        this.userDecoration = user_decoration;
    }
}
