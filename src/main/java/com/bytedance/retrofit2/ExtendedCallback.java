package com.bytedance.retrofit2;

/**
 * Adds hooks that take the library's SsError and SsResponse types.
 */
public interface ExtendedCallback<T> extends Callback<T> {
    void onError(SsError ssError);

    void onResponse(Call<T> call, SsResponse<T> ssResponse);

    /**
     * The reply on the network thread, before onResponse, while a streamed body can still be read.
     */
    void onAsyncResponse(Call<T> call, SsResponse<T> ssResponse);
}
