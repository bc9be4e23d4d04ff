/*
 * Gson model for one page of a comment list: its counts, the has-more flag, and raw item objects
 * kept as JsonObjects to be parsed later.
 */
package com.ss.android.comment.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentListData {
    @SerializedName("total_count")
    public int totalCount;
    @SerializedName("anonymous_count")
    public int anonymousCount;
    @SerializedName("has_more")
    public boolean hasMore;
    @SerializedName("data")
    public List<JsonObject> items;
}
