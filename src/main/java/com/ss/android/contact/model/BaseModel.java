package com.ss.android.contact.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the mention list. type says which group the row comes from (users: 1 recently,
 * 2 following, 7 no match; topics: 4 recently, 5 hot).
 */
public class BaseModel {
    @SerializedName("type")
    public int type;
}
