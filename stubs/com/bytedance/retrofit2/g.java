// Stand-in for the maker's retrofit fork: a callback that also sees the request before it is sent and the reply on the network thread.
package com.bytedance.retrofit2;

public interface g<T> extends Callback<T> {

    /**
     * The reply, on the network thread, before onResponse is posted to the main thread.
     */
    void a(Call<T> call, SsResponse<T> response);

    /**
     * The request, on the network thread, before it is sent.
     */
    void a(l request);
}
