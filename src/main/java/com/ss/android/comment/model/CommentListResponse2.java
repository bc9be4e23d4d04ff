/*
 * Gson wrapper that maps a response's "data" object to a CommentListData page.
 */
package com.ss.android.comment.model;

import com.google.gson.annotations.SerializedName;

public class CommentListResponse2 {
    @SerializedName("data")
    public CommentListData listData;
}
