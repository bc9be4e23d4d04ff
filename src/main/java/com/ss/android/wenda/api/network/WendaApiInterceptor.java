/*
 * Adds wenda_app_version=15 to outgoing request URLs and turns a parsed ErrorInfo body with a
 * non-zero error code into a thrown ApiError. Both hooks call super first.
 */
package com.ss.android.wenda.api.network;

import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.l;
import com.ss.android.wenda.api.entity.ErrorInfo;

/**
 * API的interceptor，增加自定义参数，解析自定义状态码
 */
public class WendaApiInterceptor extends com.bytedance.ttnet.c.b_2 {

    @Override
    public void a(l request) {
        super.a(request);
        if(request == null) {
            return;
        }
        // An empty value is left untouched; otherwise the URL is rebuilt with the extra parameter.
        final String originalUrl = request.d();
        if(!TextUtils.isEmpty(originalUrl)) {
            final UrlBuilder builder = new UrlBuilder(originalUrl);
            builder.addParam("wenda_app_version", "15");
            request.a(builder.build());
        }
    }

    @Override
    public void a(com.bytedance.retrofit2.client.b_2 response, SsResponse ssResponse) throws Throwable {
        super.a(response, ssResponse);
        if(ssResponse == null) {
            return;
        }
        final Object body = ssResponse.body();
        if(!(body instanceof ErrorInfo)) {
            return;
        }
        final ErrorInfo errorInfo = (ErrorInfo)body;
        final int errorCode = errorInfo.getErrorCode();
        if(errorCode == 0) {
            //成功返回，不需要处理
            return;
        }
        // Throwing here replaces a normal delivery with ApiError, carrying the server's code and
        // tips.
        throw new ApiError(errorCode, errorInfo.getErrorTips());
    }
}
