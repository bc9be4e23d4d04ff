/*
 * Holds one concern entry read from JSON by Gson, with JSON keys mapped to fields through
 * SerializedName, and carries it between Android components as a Parcelable. The two static parse
 * methods turn an org.json value back into text and hand that text to Gson, one for a single
 * object and one for an array. writeToParcel and the Parcel constructor must list the seven fields
 * in the same order and with the same types, because Parcel data carries no field names.
 */
package com.ss.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConcernModel implements Parcelable {
    @SerializedName("concern_count")
    private long concernCount;
    @SerializedName("description")
    private String description;
    /**
     * Filled from the JSON key "url", not from a key named after the field.
     */
    @SerializedName("url")
    private String openUrl;
    @SerializedName("concern_id")
    private long concernId;
    @SerializedName("concern_name")
    private String concernName;
    @SerializedName("avatar_url")
    private String avatarUrl;
    @SerializedName("show_name")
    private String showName;

    public long getConcernCount() {
        return concernCount;
    }

    public void setConcernCount(long concernCount) {
        this.concernCount = concernCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public long getConcernId() {
        return concernId;
    }

    public void setConcernId(long concernId) {
        this.concernId = concernId;
    }

    public String getConcernName() {
        return concernName;
    }

    public void setConcernName(String concernName) {
        this.concernName = concernName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * Serializes the JSONObject to a string and has Gson read it back as the type given by
     * ConcernTypeToken; a null argument throws NullPointerException at toString.
     */
    public static ConcernModel parse(JSONObject jsonObject) {
        Gson gson = new Gson();
        Type type = new ConcernTypeToken().getType();
        return gson.fromJson(jsonObject.toString(), type);
    }

    /**
     * Same route for an array, using ConcernListTypeToken as the target type; the list keeps the
     * array's element order.
     */
    public static List<ConcernModel> parse(JSONArray jsonArray) {
        Gson gson = new Gson();
        Type type = new ConcernListTypeToken().getType();
        return gson.fromJson(jsonArray.toString(), type);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: concernCount, description, openUrl, concernId,
        // concernName, avatarUrl, showName, and the Parcel constructor reads back in exactly this
        // order.
        dest.writeLong(this.concernCount);
        dest.writeString(this.description);
        dest.writeString(this.openUrl);
        dest.writeLong(this.concernId);
        dest.writeString(this.concernName);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.showName);
    }

    public ConcernModel() {
    }

    protected ConcernModel(Parcel in) {
        this.concernCount = in.readLong();
        this.description = in.readString();
        this.openUrl = in.readString();
        this.concernId = in.readLong();
        this.concernName = in.readString();
        this.avatarUrl = in.readString();
        this.showName = in.readString();
    }

    /**
     * Parcel uses this to rebuild instances, including when ConcernResponseModel reads back its
     * typed list.
     */
    public static final Parcelable.Creator<ConcernModel> CREATOR = new Parcelable.Creator<ConcernModel>() {
        @Override
        public ConcernModel createFromParcel(Parcel source) {
            return new ConcernModel(source);
        }

        @Override
        public ConcernModel[] newArray(int size) {
            return new ConcernModel[size];
        }
    };
}
