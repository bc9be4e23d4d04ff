/*
 * Declares three calls that take the path as a runtime @Url, so one service instance serves any
 * path under the base URL it was created for: a GET, a form-encoded POST built from a field map,
 * and a POST with a raw TypedOutput body. Each call takes a @MaxLength value, a header list and an
 * @AddCommonParam flag, and returns the response body as a String.
 */
package com.bytedance.article.common.network;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.List;
import java.util.Map;

public interface NetworkApi {
    /**
     * RetrofitHttpClient passes -1 as maxSize and a path that already includes the encoded query.
     */
    @GET
    Call<String> getRequest(
            @MaxLength int maxSize,
            @Url String url,
            @HeaderList List<Header> headers,
            @AddCommonParam boolean addCommonParams);

    /**
     * The field map is sent with encode = true; RetrofitHttpClient fills it in the order of its
     * post pairs.
     */
    @FormUrlEncoded
    @POST
    Call<String> postForm(
            @MaxLength int maxSize,
            @Url String url,
            @FieldMap(encode = true) Map<String, String> body,
            @HeaderList List<Header> headers,
            @AddCommonParam boolean addCommonParams);

    @POST
    Call<String> postBody(
            @MaxLength int maxSize,
            @Url String url,
            @Body TypedOutput body,
            @HeaderList List<Header> headers,
            @AddCommonParam boolean addCommonParams);
}
