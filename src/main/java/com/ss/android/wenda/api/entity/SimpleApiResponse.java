/*
 * Generic API envelope holding an error number, an error tip and a typed payload. It reports the
 * error through ErrorInfo and can be parceled or Java-serialized.
 */
package com.ss.android.wenda.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SimpleApiResponse<T> implements Parcelable, ErrorInfo, Serializable {
    public int err_no;
    public String err_tips;
    public T data;

    /**
     * Zero is the only success value; any other err_no counts as failure.
     */
    public boolean isApiOk() {
        return err_no == 0;
    }

    /**
     * Only err_no and err_tips are read back, and data is never written to the parcel, so an
     * instance rebuilt from a Parcel has null data.
     */
    protected SimpleApiResponse(Parcel in) {
        err_no = in.readInt();
        err_tips = in.readString();
    }

    public SimpleApiResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(err_no);
        dest.writeString(err_tips);
    }

    public static final Parcelable.Creator<SimpleApiResponse> CREATOR = new Parcelable.Creator<SimpleApiResponse>() {
        @Override
        public SimpleApiResponse createFromParcel(Parcel in) {
            return new SimpleApiResponse(in);
        }

        @Override
        public SimpleApiResponse[] newArray(int size) {
            return new SimpleApiResponse[size];
        }
    };

    @Override
    public int getErrorCode() {
        return err_no;
    }

    @Override
    public String getErrorTips() {
        return err_tips;
    }
}
