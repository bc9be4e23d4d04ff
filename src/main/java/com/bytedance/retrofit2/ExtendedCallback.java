package com.bytedance.retrofit2;

/**
 * Adds hooks that take the library's SsError and SsResponse types.
 */
public interface ExtendedCallback<T> extends Callback<T> {
    void onError(SsError ssError);

    void onResponse(Call<T> call, SsResponse<T> ssResponse);
}
