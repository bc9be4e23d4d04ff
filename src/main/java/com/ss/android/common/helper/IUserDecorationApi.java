package com.ss.android.common.helper;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

/**
 * The avatar decoration (frame) a user wears.
 */
public interface IUserDecorationApi {
    @GET("/user/decoration/v1/")
    Call<String> getDecoration(@Query("user_id") long userId);
}
