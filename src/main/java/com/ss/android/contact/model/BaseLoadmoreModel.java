package com.ss.android.contact.model;

import com.google.gson.annotations.SerializedName;

/**
 * One page of the mention list: err_no 0 is success, offset is where the next page starts.
 * searchWord is not sent; the loader stamps the words the page was searched with.
 */
public class BaseLoadmoreModel {
    @SerializedName("err_no")
    public int err_no;

    @SerializedName("has_more")
    public boolean has_more;

    @SerializedName("offset")
    public long offset;

    public transient String searchWord;
}
