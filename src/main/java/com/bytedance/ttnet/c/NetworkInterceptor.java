/*
 * Routes an intercepted request chain to the HTTP client that the provider picks for the chain's
 * request, and returns that client's response.
 */
package com.bytedance.ttnet.c;

import com.bytedance.frameworks.baselib.network.http.c;
import com.bytedance.retrofit2.client.a_2;
import com.bytedance.retrofit2.client.b_2;
import com.bytedance.retrofit2.client.d;
import com.bytedance.ttnet.HttpClientProvider;

import java.io.IOException;

public class NetworkInterceptor implements a_2 {

    @Override
    public d a(b_2 chain) throws IOException {
        c gronHttpClient = HttpClientProvider.getHttpClient(chain.b());
        // When the provider has no client for this request, null is returned in place of a
        // response.
        return gronHttpClient != null ? gronHttpClient.a(chain) : null;
    }

}
