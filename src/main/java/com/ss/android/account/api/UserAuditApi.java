/*
 * Declares two HTTP calls whose replies are both parsed into an ApiResponse wrapping a
 * UserAuditModel: a GET that reads the audit info, and a form-encoded POST that sends name,
 * description and avatar as separate fields.
 */
package com.ss.android.account.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.ss.android.account.model.ApiResponse;
import com.ss.android.account.model.UserAuditModel;

public interface UserAuditApi {
    @GET("/2/user/audit_info/")
    Call<ApiResponse<UserAuditModel>> getUserAuditInfo();

    @FormUrlEncoded
    @POST("/2/user/update/v3/")
    Call<ApiResponse<UserAuditModel>> updateUserInfo(@Field(a = "name") String name,
                                                     @Field(a = "description") String description,
                                                     @Field(a = "avatar") String avatarUrl);
}
