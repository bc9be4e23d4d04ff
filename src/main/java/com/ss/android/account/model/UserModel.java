/*
 * Profile data that Gson fills from JSON through the SerializedName keys and that can be passed
 * between Android components as a Parcelable. parse converts a JSONObject to text and lets Gson
 * build the instance. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, each after BaseModel's own part, or every later value is read into the wrong field.
 */
package com.ss.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class UserModel extends BaseModel implements Parcelable {

    @SerializedName("user_id")
    private long userId;

    @SerializedName("media_id")
    private long mediaId;

    @SerializedName("name")
    private String userName;

    @SerializedName("avatar_url")
    private String avatarUrl;

    @SerializedName("share_url")
    private String shareUrl;
    /**
     * Kept as an int to match the JSON; isBlocking treats any non-zero value as true, and
     * setBlocking stores 1 or 0.
     */
    @SerializedName("is_blocking")
    private int is_blocking;

    @SerializedName("followings_count")
    private int followingsCount;

    @SerializedName("followers_count")
    private int followersCount;

    @SerializedName("visit_count_recent")
    private int visitCountRecent;

    @SerializedName("description")
    private String description;

    public long getUserId() {
        return userId;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getFollowingsCount() {
        return followingsCount;
    }

    public void setFollowingsCount(int followingsCount) {
        this.followingsCount = followingsCount;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public int getVisitCountRecent() {
        return visitCountRecent;
    }

    public void setVisitCountRecent(int visitCountRecent) {
        this.visitCountRecent = visitCountRecent;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isBlocking() {
        return is_blocking != 0;
    }

    public void setBlocking(boolean is_blocking) {
        this.is_blocking = is_blocking ? 1 : 0;
    }

    /**
     * obj must be non-null because its text is handed to Gson. Keys missing from the JSON leave
     * fields at 0 or null.
     */
    public static UserModel parse(JSONObject obj) {
        Gson gson = new Gson();
        Type listType = new TypeToken<UserModel>() {
        }.getType();
        return gson.fromJson(obj.toString(), listType);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The BaseModel part comes first because the Parcel constructor reads it first through
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeLong(this.userId);
        dest.writeLong(this.mediaId);
        dest.writeString(this.userName);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.is_blocking);
        dest.writeInt(this.followingsCount);
        dest.writeInt(this.followersCount);
        dest.writeInt(this.visitCountRecent);
        dest.writeString(this.description);
    }

    public UserModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected UserModel(Parcel in) {
        super(in);
        this.userId = in.readLong();
        this.mediaId = in.readLong();
        this.userName = in.readString();
        this.avatarUrl = in.readString();
        this.shareUrl = in.readString();
        this.is_blocking = in.readInt();
        this.followingsCount = in.readInt();
        this.followersCount = in.readInt();
        this.visitCountRecent = in.readInt();
        this.description = in.readString();
    }

    @SuppressWarnings({"unused", "unchecked"})
    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
