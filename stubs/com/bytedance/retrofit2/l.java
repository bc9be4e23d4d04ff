// Stand-in for the maker's retrofit fork: a request being prepared; interceptors may change its url.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.List;

public final class l {
    private final String mMethod;
    private String mUrl;
    private final List<Header> mHeaders;
    private final TypedOutput mBody;
    private final int mMaxLength;
    private final boolean mAddCommonParams;
    private final Object mExtraInfo;

    l(String method, String url, List<Header> headers, TypedOutput body, int maxLength,
      boolean addCommonParams, Object extraInfo) {
        mMethod = method;
        mUrl = url;
        mHeaders = headers;
        mBody = body;
        mMaxLength = maxLength;
        mAddCommonParams = addCommonParams;
        mExtraInfo = extraInfo;
    }

    /**
     * The url.
     */
    public String d() {
        return mUrl;
    }

    /**
     * Replaces the url.
     */
    public void a(String url) {
        mUrl = url;
    }

    String method() {
        return mMethod;
    }

    List<Header> headers() {
        return mHeaders;
    }

    TypedOutput body() {
        return mBody;
    }

    int maxLength() {
        return mMaxLength;
    }

    boolean addCommonParams() {
        return mAddCommonParams;
    }

    Object extraInfo() {
        return mExtraInfo;
    }
}
