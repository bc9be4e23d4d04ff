/*
 * Declares a GET call on /get_blacklist/ whose response wraps a list of UrlPath entries in
 * ApiResponse.
 */
package com.bytedance.hijack;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.MaxLength;

import java.util.List;

interface BlacklistApi {
    @GET("/get_blacklist/")
    Call<ApiResponse<List<HijackInterceptHelper.UrlPath>>> fetchBlacklist(@MaxLength int maxLength);
}
