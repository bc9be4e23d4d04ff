// Stand-in for the maker's retrofit fork: the call behind a service method, sent through the retrofit's client.
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.bytedance.frameworks.core.thread.TTExecutor;
import com.bytedance.frameworks.core.thread.TTRunnable;
import com.bytedance.retrofit2.client.b_2;
import com.bytedance.retrofit2.client.d;
import com.bytedance.retrofit2.mime.TypedInput;
import com.ss.android.common.applog.NetUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class SsHttpCall<T> implements Call<T> {
    private final Retrofit mRetrofit;
    private final ServiceMethod mServiceMethod;
    private final Object[] mArgs;
    private volatile boolean mCanceled;
    private boolean mExecuted;

    SsHttpCall(Retrofit retrofit, ServiceMethod serviceMethod, Object[] args) {
        mRetrofit = retrofit;
        mServiceMethod = serviceMethod;
        mArgs = args != null ? args : new Object[0];
    }

    @Override
    public SsResponse<T> execute() throws Exception {
        markExecuted();
        try {
            return send(null);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        if (callback == null) {
            throw new NullPointerException("callback == null");
        }
        markExecuted();
        TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
            @Override
            public void run() {
                final SsResponse<T> response;
                try {
                    response = send(callback);
                    if (callback instanceof g) {
                        ((g<T>) callback).a(SsHttpCall.this, response);
                    }
                    if (callback instanceof ExtendedCallback) {
                        ((ExtendedCallback<T>) callback).onAsyncResponse(SsHttpCall.this, response);
                    }
                } catch (final Throwable t) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(SsHttpCall.this, t);
                        }
                    });
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(SsHttpCall.this, response);
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        // In this stub cancel only sets a flag, which send checks just before and just after the
        // client call. A request already handed to the client therefore runs to its end. In
        // Retrofit, cancelling a call also aborts the request in flight.
        mCanceled = true;
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    private synchronized void markExecuted() {
        if (mExecuted) {
            throw new IllegalStateException("Already executed.");
        }
        mExecuted = true;
    }

    /**
     * The request goes: callback (a g) and interceptor see it, common parameters go on its url
     * unless @AddCommonParam said false, the client sends it. A status other than 2xx is an
     * HttpResponseException; a body over @MaxLength an IOException; then the body is converted and
     * the interceptor sees the reply, and may reject it by throwing.
     */
    @SuppressWarnings("unchecked")
    private SsResponse<T> send(Callback<T> callback) throws Throwable {
        l request = mServiceMethod.toRequest(mArgs);
        if (callback instanceof g) {
            ((g<T>) callback).a(request);
        }
        com.bytedance.ttnet.c.b_2 interceptor = mRetrofit.interceptor();
        if (interceptor != null) {
            interceptor.a(request);
        }
        String url = request.d();
        if (request.addCommonParams()) {
            url = addCommonParams(url);
        }
        b_2 clientRequest = new b_2(request.method(), url, request.headers(), request.body(), request.extraInfo());
        if (mCanceled) {
            throw new IOException("Canceled");
        }
        d raw = mRetrofit.client().a(clientRequest);
        if (raw == null) {
            throw new IOException("no client for " + url);
        }
        if (mCanceled) {
            throw new IOException("Canceled");
        }
        if (raw.getStatus() < 200 || raw.getStatus() >= 300) {
            throw new HttpResponseException(raw.getStatus(), raw.getReason());
        }
        TypedInput body = raw.getBody();
        if (request.maxLength() > 0 && body != null && body.length() > request.maxLength()) {
            throw new IOException("reply of " + body.length() + " bytes is over the limit of " + request.maxLength());
        }
        T converted = (T) mServiceMethod.responseConverter().convert(body);
        SsResponse<T> response = SsResponse.success(converted, raw);
        if (interceptor != null) {
            interceptor.a(clientRequest, response);
        }
        return response;
    }

    /**
     * Adds each common parameter the url does not carry yet.
     */
    private static String addCommonParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        NetUtil.putCommonParams(params, true);
        int question = url.indexOf('?');
        String query = question >= 0 ? "&" + url.substring(question + 1) : "";
        UrlBuilder builder = new UrlBuilder(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (value == null || value.length() == 0 || query.contains("&" + entry.getKey() + "=")) {
                continue;
            }
            builder.addParam(entry.getKey(), value);
        }
        return builder.build();
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
