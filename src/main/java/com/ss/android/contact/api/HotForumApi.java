/*
 * Declares the hot-forum GET call; the caller's map supplies all query parameters, and the raw
 * body is returned.
 */
package com.ss.android.contact.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.QueryMap;

import java.util.Map;

public interface HotForumApi {
    @GET("/ugc/publish/post/v1/hot_forum/")
    Call<String> fetchHotForums(@QueryMap Map<String,String> params);
}
