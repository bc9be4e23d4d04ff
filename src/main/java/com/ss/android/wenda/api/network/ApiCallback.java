/*
 * Receives results of calls whose body is a SimpleApiResponse of T; onResponse and onFailure both
 * have empty bodies, so an instance used as is ignores every outcome.
 */
package com.ss.android.wenda.api.network;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.wenda.api.entity.SimpleApiResponse;

public class ApiCallback<T> implements Callback<SimpleApiResponse<T>> {
    public ApiCallback() {
    }

    @Override
    public void onResponse(Call<SimpleApiResponse<T>> call, SsResponse<SimpleApiResponse<T>> response) {

    }

    @Override
    public void onFailure(Call<SimpleApiResponse<T>> call, Throwable t) {

    }
}
