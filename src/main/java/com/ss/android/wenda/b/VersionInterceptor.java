/*
 * Request and response hook that, after the superclass handling, rebuilds each request's URL
 * string with a wd_version query parameter taken from the wdVersion field; the response hook adds
 * nothing beyond the superclass call.
 */
package com.ss.android.wenda.b;

import android.text.TextUtils;

import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.l;

public class VersionInterceptor extends com.bytedance.ttnet.c.b_2 {

    private String wdVersion;

    @Override
    public void a(l request) {
        super.a(request);
        if (request == null) {
            return;
        }
        String url = request.d();
        // A request whose URL string is empty is left unchanged.
        if (!TextUtils.isEmpty(url)) {
            UrlBuilder builder = new UrlBuilder(url);
            builder.addParam("wd_version", wdVersion);
            request.a(builder.build());
        }
    }

    @Override
    public void a(com.bytedance.retrofit2.client.b_2 request, SsResponse response) throws Throwable {
        super.a(request, response);

        if (response == null) {
            return;
        }
    }
}
