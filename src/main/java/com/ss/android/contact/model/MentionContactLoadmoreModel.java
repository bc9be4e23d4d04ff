package com.ss.android.contact.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of users to mention.
 */
public class MentionContactLoadmoreModel extends BaseLoadmoreModel {
    @SerializedName("data")
    public List<ContactModel> data;
}
