package com.ss.android.newmedia.message;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.ExtraInfo;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderList;
import retrofit2.http.MaxLength;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface IMessageApi {
    @GET
    Call<String> doGet(@MaxLength int maxRetryCount, @Url String url, @QueryMap(a = true) Map<String, String> urlParams);

    /**
     * Sends a prebuilt body with an explicit header list. The extra-info object is passed through
     * unchanged.
     */
    @POST
    Call<String> postMZCallback(@MaxLength int maxRetryCount, @Url String url, @Body retrofit2.b.g requestBody, @HeaderList List<retrofit2.a.b_2> headerList, @ExtraInfo Object extraInfo);

    /**
     * Form POST: the first map goes into the query string and the second into the form body.
     */
    @FormUrlEncoded
    @POST
    Call<String> doPost(@MaxLength int maxRetryCount, @Url String url, @QueryMap(a = true) Map<String, String> inTerminating, @FieldMap(a = true) Map<String, String> inIntent);

    @FormUrlEncoded
    @POST
    Call<String> postPushRegisterResult(@MaxLength int maxRetryCount, @Url String str, @FieldMap(a = true) Map<String, String> params);
}
