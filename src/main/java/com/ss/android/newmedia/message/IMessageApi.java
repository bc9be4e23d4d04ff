/*
 * Declares Retrofit-style HTTP calls for messaging. Each call takes an int marked @MaxLength, a
 * full request URL and its parameters, and returns a Call whose response body is a String.
 */
package com.ss.android.newmedia.message;

import java.util.List;
import java.util.Map;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedOutput;

public interface IMessageApi {
    @GET
    Call<String> doGet(@MaxLength int maxRetryCount, @Url String url, @QueryMap(encode = true) Map<String, String> urlParams);

    /**
     * Sends a raw TypedOutput body with caller-supplied headers and an extra-info object, instead
     * of form fields.
     */
    @POST
    Call<String> postMZCallback(@MaxLength int maxRetryCount, @Url String url, @Body TypedOutput requestBody, @HeaderList List<Header> headerList, @ExtraInfo Object extraInfo);

    /**
     * The query map is added to the URL and the field map becomes the form-encoded body, both with
     * encode set to true.
     */
    @FormUrlEncoded
    @POST
    Call<String> doPost(@MaxLength int maxRetryCount, @Url String url, @QueryMap(encode = true) Map<String, String> inTerminating, @FieldMap(encode = true) Map<String, String> inIntent);

    /**
     * Form-encoded POST with no query map, so every parameter goes in the body.
     */
    @FormUrlEncoded
    @POST
    Call<String> postPushRegisterResult(@MaxLength int maxRetryCount, @Url String str, @FieldMap(encode = true) Map<String, String> params);
}
