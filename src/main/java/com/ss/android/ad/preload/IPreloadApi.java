/*
 * Retrofit GET to the root of the base URL, sending every map entry as a query parameter and
 * returning the reply as a string.
 */
package com.ss.android.ad.preload;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface IPreloadApi {

    @GET("/")
    Call<String> getPreload(@QueryMap Map<String, String> params);

}
