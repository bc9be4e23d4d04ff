/*
 * Generic envelope pairing a response's message text with a typed data payload.
 */
package com.bytedance.hijack;

import com.google.gson.annotations.SerializedName;

class ApiResponse<T> {
    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public T data;
}
