// Stand-in for the maker's retrofit fork: one request of a service method, run once, now or in the background.
package com.bytedance.retrofit2;

public interface Call<T> {

    /**
     * Sends the request on this thread. A reply whose status is not 2xx throws
     * HttpResponseException; an interceptor's objection is thrown as it was raised.
     */
    SsResponse<T> execute() throws Exception;

    /**
     * Sends the request on a network thread; the callback hears of the result on the main thread.
     */
    void enqueue(Callback<T> callback);

    void cancel();

    boolean isCanceled();
}
