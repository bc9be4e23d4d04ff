// Stand-in for the maker's network library: the interceptor a retrofit calls before each request and after each reply.
package com.bytedance.ttnet.c;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.l;

public class b_2 {

    /**
     * Before sending; a subclass may change the url.
     */
    public void a(l request) {
    }

    /**
     * After the body is converted; hands the reply to the registered ResponseListeners. A subclass
     * rejects a reply by throwing, which fails the call with that throwable.
     */
    public void a(com.bytedance.retrofit2.client.b_2 request, SsResponse response) throws Throwable {
        ResponseListeners.dispatchResponse(request, response);
    }
}
