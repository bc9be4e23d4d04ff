/*
 * Serializable holder for one url, which Gson reads from the key url.
 */
package com.ss.android.module.exposed.publish;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UrlList implements Serializable {
    @SerializedName("url")
    public String url;
}
