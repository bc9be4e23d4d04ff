/*
 * Carries an error code and error tips, filled by Gson from the JSON keys err_no and err_tips and
 * exposed through the ErrorInfo getters. The same two fields cross Android parcels in a fixed
 * order, code first and then tips, so writeToParcel and the Parcel constructor must always change
 * together.
 */
package com.ss.android.article.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ss.android.wenda.api.entity.ErrorInfo;

import java.io.Serializable;

public class ActionResponse implements Parcelable, ErrorInfo, Serializable {
    private static final long serialVersionUID = -3421113862435896477L;

    @SerializedName("err_no")
    public int mErrorCode;

    @SerializedName("err_tips")
    public String mErrorTips;

    public ActionResponse() {

    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String getErrorTips() {
        return mErrorTips;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mErrorCode);
        dest.writeString(this.mErrorTips);
    }

    /**
     * Reads in exactly the order writeToParcel writes; if either side is reordered, the values are
     * misread.
     */
    protected ActionResponse(Parcel in) {
        this.mErrorCode = in.readInt();
        this.mErrorTips = in.readString();
    }

    public static final Creator<ActionResponse> CREATOR = new Creator<ActionResponse>() {
        public ActionResponse createFromParcel(Parcel source) {
            return new ActionResponse(source);
        }

        public ActionResponse[] newArray(int size) {
            return new ActionResponse[size];
        }
    };
}
