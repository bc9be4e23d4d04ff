/*
 * Retrofit call that POSTs a raw string body to the root of the base URL and returns the reply as
 * a string.
 */
package com.ss.android.ad.share;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IShareApi {

    @POST("/")
    Call<String> getShareAd(@Body String query);

}
