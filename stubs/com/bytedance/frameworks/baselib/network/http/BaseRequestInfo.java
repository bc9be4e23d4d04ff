// Stand-in for the maker's network library: what is recorded about one request.
package com.bytedance.frameworks.baselib.network.http;

import com.bytedance.ttnet.http.RequestContext;

public class BaseRequestInfo {
    public String remoteIp;
    public RequestContext requestContext;
}
