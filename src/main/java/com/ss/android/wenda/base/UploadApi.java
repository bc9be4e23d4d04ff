/*
 * Retrofit service interface, built through RetrofitManager.createService, with two POST calls to
 * a URL supplied by the caller that both return the response body as a String: one sends a single
 * typed body, the other a multipart request with query parameters and named parts.
 */
package com.ss.android.wenda.base;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.Map;

public interface UploadApi {
    /**
     * The upload tasks in this package call this with -1 as the MaxLength value and a form body
     * built by WendaUtils.toFormData.
     */
    @POST
    Call<String> uploadFile(
            @MaxLength int response_need_limit,
            @Url String url,
            @Body TypedOutput body);

    @Multipart
    @POST
    Call<String> uploadMultipart(
            @MaxLength int maxlength,
            @Url String url,
            @QueryMap(encode = true) Map<String, String> map,
            @PartMap Map<String, TypedOutput> partMap,
            @ExtraInfo Object extra);
}
