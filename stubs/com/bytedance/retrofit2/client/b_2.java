// Stand-in for the maker's retrofit fork: a request as handed to the client (method, url, headers, body).
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.Collections;
import java.util.List;

public final class b_2 {
    private final String mMethod;
    private final String mUrl;
    private final List<Header> mHeaders;
    private final TypedOutput mBody;
    private final Object mExtraInfo;

    public b_2(String method, String url, List<Header> headers, TypedOutput body, Object extraInfo) {
        mMethod = method;
        mUrl = url;
        mHeaders = headers != null ? headers : Collections.<Header>emptyList();
        mBody = body;
        mExtraInfo = extraInfo;
    }

    /**
     * The url.
     */
    public String b() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public List<Header> getHeaders() {
        return mHeaders;
    }

    public TypedOutput getBody() {
        return mBody;
    }

    /**
     * What the service method passed as @ExtraInfo, for example a RequestContext with timeouts.
     */
    public Object getExtraInfo() {
        return mExtraInfo;
    }
}
