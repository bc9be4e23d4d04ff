/*
 * Retrofit interface for user account calls: three GETs fetch count, audit and profile-count data,
 * and one form POST saves profile edits, each result wrapped in ApiResponse.
 */
package com.ss.android.account.http;

import com.ss.android.account.model.ApiResponse;
import com.ss.android.account.model.UserAuditModel;
import com.ss.android.account.model.UserModel;
import com.ss.android.account.model.UserProfileInfoModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface IAccountApi {

    @GET("/2/user/count_info/")
    Call<ApiResponse<UserModel>> getUserCountInfo();

    @GET("/2/user/audit_info/")
    Call<ApiResponse<UserAuditModel>> getUserAuditInfo();

    /**
     * Sends name, description and avatar as form-encoded fields; the reply is parsed as audit data
     * rather than as a user model.
     */
    @POST("/2/user/update/v3/")
    @FormUrlEncoded
    Call<ApiResponse<UserAuditModel>> saveUserInfo(@Field("name") String name,
            @Field("description") String description,
            @Field("avatar") String avatar);

    @GET("/user/profile/count_info/v2/")
    Call<ApiResponse<UserProfileInfoModel>> getUserProfileCountInfo();

}
