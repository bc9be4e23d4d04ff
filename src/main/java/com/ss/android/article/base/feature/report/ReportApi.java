/*
 * Three report calls: comments go as form fields, while content items and videos go as a JSON
 * body; each Call yields the response body as a string.
 */
package com.ss.android.article.base.feature.report;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.POST;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Report requests of comments, content items and videos.
 */
public interface ReportApi {
    @FormUrlEncoded
    @POST("/feedback/1/report_comment/")
    Call<String> reportComment(@FieldMap Map<String, String> params);

    @POST("/feedback/1/report_json/")
    Call<String> reportItem(@Body JsonObject data);

    @POST("/video_api/report/")
    Call<String> reportVideo(@Body JsonObject data);
}
