// Stand-in for the maker's retrofit fork: the raw reply of the client (status, headers, body).
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.mime.TypedInput;

import java.util.Collections;
import java.util.List;

public final class d {
    private final String mUrl;
    private final int mStatus;
    private final String mReason;
    private final List<Header> mHeaders;
    private final TypedInput mBody;
    private Object mExtraInfo;

    public d(String url, int status, String reason, List<Header> headers, TypedInput body) {
        mUrl = url;
        mStatus = status;
        mReason = reason;
        mHeaders = headers != null ? headers : Collections.<Header>emptyList();
        mBody = body;
    }

    /**
     * The url the request was sent to.
     */
    public String getUrl() {
        return mUrl;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getReason() {
        return mReason;
    }

    public List<Header> getHeaders() {
        return mHeaders;
    }

    public TypedInput getBody() {
        return mBody;
    }

    /**
     * What the client recorded about the request, an HttpRequestInfo when recording is on.
     */
    public Object getExtraInfo() {
        return mExtraInfo;
    }

    public void setExtraInfo(Object extraInfo) {
        mExtraInfo = extraInfo;
    }
}
