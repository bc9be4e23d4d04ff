/*
 * Retrofit GET for notification feed articles, sending the requested count as the "count" query
 * parameter and returning the raw reply string.
 */
package com.ss.android.article.base.feature.notification;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface KeepNotificationApi {

    @GET("/notification/feeds/")
    Call<String> getArticles(@Query("count") int count);

}
