/*
 * Overrides the three a methods to run requests through NetworkApi. Each one splits the absolute
 * URL into a base and a path with query, builds a NetworkApi for the base, converts the header map
 * to a Header list, executes the call synchronously and returns the body string. The GET variant
 * lets exceptions escape as they are, while the form and byte-body variants wrap every failure in
 * CommonHttpException.
 */
package com.bytedance.article.common.network;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.common.utility.CommonHttpException;
import com.bytedance.common.utility.j;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RetrofitHttpClient extends j {

    /**
     * A null map gives a null list. Header order follows the map's iteration order.
     */
    private static List<Header> toHeaders(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        List<Header> resultHeaders = new ArrayList<>();
        for (Map.Entry<String, String> h : headers.entrySet()) {
            resultHeaders.add(new Header(h.getKey(), h.getValue()));
        }
        return resultHeaders;
    }

    private static Pair<String, String> splitUrl(String url) throws Exception {
        Uri uri = Uri.parse(url);
        StringBuilder baseBuilder = new StringBuilder();
        String schema = uri.getScheme();
        String host = uri.getHost();
        int port = uri.getPort();
        if (host != null) {
            if (schema != null) {
                baseBuilder.append(schema).append("://");
            }
            baseBuilder.append(host);
            if (port > 0) {
                baseBuilder.append(':').append(port);
            }
        }
        String baseUrl = baseBuilder.toString();
        String path = uri.getEncodedPath();
        String query = uri.getEncodedQuery();
        if (query != null) {
            path += "?" + query;
        }
        return new Pair<>(baseUrl, path);
    }

    @Override
    public String a(String url,
                    Map<String, String> headers,
                    j.a_2 requestConfig) throws Exception {
        Pair<String, String> pair = splitUrl(url);
        String baseUrl = pair.first;
        String path = pair.second;
        NetworkApi api = RetrofitUtils.a(baseUrl, NetworkApi.class);

        List<Header> resultHeaders = toHeaders(headers);

        // A null requestConfig sends addCommonParams as false; otherwise requestConfig.a is passed
        // through.
        Call<String> call = api.getRequest(-1, path, resultHeaders, requestConfig == null ? false : requestConfig.a);
        return call.execute().body();
    }

    @Override
    public String a(String url,
                    List<Pair<String, String>> postParams,
                    Map<String, String> headers,
                    j.a_2 requestConfig) throws CommonHttpException {
        try {
            Pair<String, String> pair = splitUrl(url);
            String baseUrl = pair.first;
            String path = pair.second;
            NetworkApi api = RetrofitUtils.a(baseUrl, NetworkApi.class);

            List<Header> resultHeaders = toHeaders(headers);

            // LinkedHashMap keeps pair order; a repeated name keeps its first position but takes
            // the last value.
            Map<String, String> params = new LinkedHashMap<>();
            if (postParams != null) {
                for (Pair<String, String> param : postParams) {
                    params.put(param.first, param.second);
                }
            }

            Call<String> call = api.postForm(-1, path, params, resultHeaders, requestConfig == null ? false : requestConfig.a);
            return call.execute().body();
        } catch (Exception e) {
            // The status code is kept for HttpResponseException; any other failure is reported
            // with code 0.
            if (e instanceof HttpResponseException) {
                throw new CommonHttpException(((HttpResponseException) e).getStatusCode(), e.getMessage());
            } else {
                throw new CommonHttpException(0, e.getMessage());
            }
        }
    }

    @Override
    public String a(String url, byte[] postBody, Map<String, String> headers, j.a_2 requestConfig) throws CommonHttpException {
        try {
            Pair<String, String> pair = splitUrl(url);
            String baseUrl = pair.first;
            String path = pair.second;
            NetworkApi api = RetrofitUtils.a(baseUrl, NetworkApi.class);

            String contentType = null;
            if (headers != null) {
                // Content-Type is taken out of the caller's map, which this changes, and is used
                // as the body's MIME type instead of a header; if it is absent the type is null.
                contentType = headers.get("Content-Type");
                headers.remove("Content-Type");
            }

            List<Header> resultHeaders = toHeaders(headers);

            TypedByteArray body = new TypedByteArray(contentType, postBody);

            Call<String> call = api.postBody(-1, path, body, resultHeaders, requestConfig == null ? false : requestConfig.a);
            return call.execute().body();
        } catch (Exception e) {
            if (e instanceof HttpResponseException) {
                throw new CommonHttpException(((HttpResponseException) e).getStatusCode(), e.getMessage());
            } else {
                throw new CommonHttpException(0, e.getMessage());
            }
        }
    }
}
