// Stand-in for the maker's retrofit fork: the client that sends a request and returns the raw reply.
package com.bytedance.retrofit2.client;

import java.io.IOException;

public interface a_2 {
    d a(b_2 request) throws IOException;
}
