/*
 * Declares a Retrofit GET call that sends the given query parameters to the submit endpoint and
 * returns the response body as a string.
 */
package com.ss.android.woproxy;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface IWoProxyApi {

    @GET("/directed_flow/detail/submit/")
    retrofit2.Call<String> reportWoProxy(@QueryMap Map<String, String> params);

}
