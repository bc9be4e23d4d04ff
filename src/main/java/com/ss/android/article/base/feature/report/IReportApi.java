/*
 * Retrofit report calls: video and article reports send a Gson JsonObject as the request body,
 * while user reports send a string map as form fields.
 */
package com.ss.android.article.base.feature.report;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IReportApi {

    /**
     * Only the video report sets an explicit JSON content type header; the article report sets no
     * header of its own.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/video_api/report/")
    Call<String> reportVideo(@Body JsonObject data);

    @FormUrlEncoded
    @POST("/feedback/1/report_user/")
    Call<String> reportUser(@FieldMap Map<String, String> data);

    @POST("/feedback/1/report_json/")
    Call<String> reportArticle(@Body JsonObject data);

}
