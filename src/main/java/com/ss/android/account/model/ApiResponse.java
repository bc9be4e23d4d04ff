/*
 * Wraps a server reply that Gson fills from the message and data keys; isSuccess is true only when
 * message is exactly "success".
 */
package com.ss.android.account.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return message != null && message.equals("success");
    }

}
