/*
 * One GET call returning the user expression config body as a string.
 */
package com.ss.android.emoji.c;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;

public interface ExpressionApi {
    @GET("/user/expression/config/")
    Call<String> fetchConfig();
}
