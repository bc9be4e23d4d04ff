/*
 * Gson wrapper that maps a response's "data" object to one CommentItem.
 */
package com.ss.android.comment.model;

import com.google.gson.annotations.SerializedName;

public class CommentItemWrapper {
    @SerializedName("data")
    public CommentItem item;
}
