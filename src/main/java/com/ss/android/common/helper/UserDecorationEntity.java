/*
 * Gson model of the decoration response: a list of user ids, each with its decoration string.
 */
package com.ss.android.common.helper;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The decoration answer: {"data": [{"user_id": 1, "user_decoration": url}]}.
 */
public class UserDecorationEntity {
    /**
     * Holds null when the response has no "data" key.
     */
    @SerializedName("data")
    public List<UserDecoration> decorationArrayList;

    public static class UserDecoration {
        @SerializedName("user_id")
        public long userId;
        @SerializedName("user_decoration")
        public String decoration;
    }
}
