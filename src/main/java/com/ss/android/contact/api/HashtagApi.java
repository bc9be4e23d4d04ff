/*
 * Declares the hashtag GET call; every query parameter comes from the caller's map, and the body
 * returns as text.
 */
package com.ss.android.contact.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.QueryMap;

import java.util.Map;

public interface HashtagApi {
    @GET("/ugc/publish/post/v1/hashtag/")
    Call<String> fetchHashtags(@QueryMap Map<String,String> params);
}
