// Stand-in for the maker's network library: the HTTP client, sending each request with java.net.HttpURLConnection.
package com.bytedance.frameworks.baselib.network.http;

import android.util.Log;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.a_2;
import com.bytedance.retrofit2.client.b_2;
import com.bytedance.retrofit2.client.d;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.SessionCookies;
import com.bytedance.ttnet.TTNetInit;
import com.bytedance.ttnet.config.TTNetConfig;
import com.bytedance.ttnet.config.TtnetConfig;
import com.bytedance.ttnet.http.HttpRequestInfo;
import com.bytedance.ttnet.http.RequestContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class c implements a_2 {
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    private static final int READ_TIMEOUT_MILLIS = 15000;

    /**
     * Sends the request to the url TTNetInit.rewriteUrl names (https becomes http first while
     * TTNetConfig.useHttp is on) and reads the whole reply, error replies included.
     */
    @Override
    public d a(b_2 request) throws IOException {
        String url = request.b();
        String cookie = SessionCookies.forUrl(url);
        String originalUrl = url;
        if (TTNetConfig.useHttp && url.startsWith("https://")) {
            url = "http://" + url.substring("https://".length());
        }
        url = TTNetInit.rewriteUrl(url);
        RequestContext requestContext = request.getExtraInfo() instanceof RequestContext
                ? (RequestContext) request.getExtraInfo() : null;
        URL target = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(requestContext != null && requestContext.timeout_read > 0
                    ? (int) requestContext.timeout_read : READ_TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getHeaders()) {
                if (header.getName() != null && header.getValue() != null) {
                    connection.addRequestProperty(header.getName(), header.getValue());
                }
            }
            if (cookie != null) {
                connection.addRequestProperty("Cookie", cookie);
            }
            TypedOutput body = request.getBody();
            boolean sendsBody = body != null || "POST".equals(request.getMethod()) || "PUT".equals(request.getMethod());
            if (sendsBody) {
                connection.setDoOutput(true);
                if (body != null && body.mimeType() != null) {
                    connection.setRequestProperty("Content-Type", body.mimeType());
                }
                long length = body != null ? body.length() : 0;
                if (length >= 0) {
                    connection.setFixedLengthStreamingMode(length);
                } else {
                    connection.setChunkedStreamingMode(8192);
                }
                OutputStream out = connection.getOutputStream();
                try {
                    if (body != null) {
                        body.writeTo(out);
                    }
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            SessionCookies.store(originalUrl, connection.getHeaderFields());
            long responseBackTime = System.currentTimeMillis();
            String reason = connection.getResponseMessage();
            List<Header> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() == null) {
                    continue;
                }
                for (String value : field.getValue()) {
                    headers.add(new Header(field.getKey(), value));
                }
            }
            InputStream in;
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            byte[] bytes = readAll(in);
            if (TtnetConfig.isDebug) {
                Log.d("TTNet", request.getMethod() + " " + url + " -> " + status + ", " + bytes.length + " bytes");
            }
            String remoteIp = null;
            try {
                remoteIp = InetAddress.getByName(target.getHost()).getHostAddress();
            } catch (IOException e) {
                // the address stays unknown
            }
            if (requestContext != null) {
                requestContext.remoteIp = remoteIp;
            }
            d response = new d(url, status, reason, headers, new TypedByteArray(connection.getContentType(), bytes));
            if (HttpRequestInfo.isEnabled()) {
                HttpRequestInfo info = new HttpRequestInfo();
                info.url = url;
                info.remoteIp = remoteIp;
                info.requestContext = requestContext;
                info.responseBackTime = responseBackTime;
                info.completeReadTime = System.currentTimeMillis();
                response.setExtraInfo(info);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
