/*
 * A Retrofit-style interface with one call whose HTTP method, full URL, query parameters and raw
 * string body are all chosen by the caller, answering with an action answer list response.
 */
package com.ss.android.wenda.api.network;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.HTTP;
import com.bytedance.retrofit2.http.Method;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.actionlist.ActionAnswerListResponse;

import java.util.Map;

/**
 * The URL and method come with each call, so one instance serves every endpoint that returns this
 * response type.
 */
public interface ActionApi {
    /**
     * body is the request's parameters as ParamsEncoder wrote them.
     */
    @HTTP(method = "{CUSTOM}")
    Call<SimpleApiResponse<ActionAnswerListResponse>> executeRequest(
            @Method(value = "CUSTOM") String method,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> params,
            @Body String body);
}
