/*
 * Declares the suggestion GET call; query values come only from the supplied map, and the body is
 * returned as a string.
 */
package com.ss.android.contact.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.QueryMap;

import java.util.Map;

public interface SuggestApi {
    @GET("/ugc/publish/post/v1/suggest/")
    Call<String> fetchSuggestions(@QueryMap Map<String, String> params);
}
