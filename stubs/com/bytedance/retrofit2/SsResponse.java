// Stand-in for the maker's retrofit fork: a reply with its body converted to the service method's type.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.d;

import java.util.List;

public final class SsResponse<T> {
    private final d mRaw;
    private final T mBody;

    private SsResponse(d raw, T body) {
        mRaw = raw;
        mBody = body;
    }

    static <T> SsResponse<T> success(T body, d raw) {
        return new SsResponse<>(raw, body);
    }

    public d raw() {
        return mRaw;
    }

    public int code() {
        return mRaw.getStatus();
    }

    public boolean isSuccessful() {
        return mRaw.getStatus() >= 200 && mRaw.getStatus() < 300;
    }

    public List<Header> headers() {
        return mRaw.getHeaders();
    }

    public T body() {
        return mBody;
    }
}
