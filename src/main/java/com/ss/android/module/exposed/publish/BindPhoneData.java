/*
 * Gson-read server answer saying whether the user must bind a phone number, plus an error number.
 */
package com.ss.android.module.exposed.publish;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BindPhoneData implements Serializable {
    @SerializedName("bind_mobile")
    private int mBindMobile;

    @SerializedName("err_no")
    private int mErrorNo;

    /**
     * Only the value 1 means binding is needed; 0 or any other number reads as not needed.
     */
    public boolean needBindMobile() {
        return mBindMobile == 1;
    }

    public int getErrorNo() {
        return mErrorNo;
    }
}
