package com.ss.android.contact.model;

import com.google.gson.annotations.SerializedName;

/**
 * A topic (forum) to mention with #, with the character positions of the search words in its
 * name.
 */
public class TopicModel extends BaseModel {
    @SerializedName("forum")
    public Forum forum;

    @SerializedName("highlight")
    public HightLight highlight;

    public static class Forum {
        @SerializedName("concern_id")
        public long concern_id;

        @SerializedName("forum_name")
        public String forum_name;

        @SerializedName("schema")
        public String schema;

        @SerializedName("avatar_url")
        public String avatar_url;

        @SerializedName("desc")
        public String desc;
    }

    public static class HightLight {
        @SerializedName("forum_name")
        public int[] forum_name;
    }
}
