/*
 * Declares one Retrofit GET call to the notification feeds path, returning the raw response body
 * as a string.
 */
package com.ss.android.article.base.feature.notification;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

public interface KeepArticleApi {
    @GET("/notification/feeds/")
    Call<String> fetchArticles(@Query("count") int count);
}
