package com.ss.android.contact.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of topics to mention.
 */
public class MentionTopicLoadmoreModel extends BaseLoadmoreModel {
    @SerializedName("data")
    public List<TopicModel> data;
}
