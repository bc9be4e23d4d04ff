/*
 * Holds the title, content and schema of an err_alert object. Gson would map the annotated keys,
 * and both response parsers fill the fields by hand.
 */
package com.ss.android.action.comment.post;

import com.google.gson.annotations.SerializedName;

public class ErrorAlert {
    @SerializedName("err_content")
    public String errContent;
    @SerializedName("err_schema")
    public String errSchema = "";
    @SerializedName("err_title")
    public String errTitle = "";
}
