/*
 * Keeps the HTTP service the downloader opens its connections with in a volatile static, so a
 * service installed through setHttpService is seen by every later getHttpService call on any
 * thread. The default service opens an HttpURLConnection on the URL as returned by
 * TTNetInit.rewriteUrl and wraps it as an HttpConnection.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.bytedance.ttnet.TTNetInit;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.HttpConnection;
import com.ss.android.socialbase.downloader.network.HttpService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Holds the downloader's components; the HTTP service defaults to one on HttpURLConnection.
 */
public class DownloadComponentManager {

    private static volatile HttpService sHttpService = new HttpService() {
        @Override
        public HttpConnection openConnection(long maxBytes, String url, List<HttpHeader> headers) throws IOException {
            final HttpURLConnection conn = (HttpURLConnection) new URL(TTNetInit.rewriteUrl(url)).openConnection();
            // Connecting may take up to 15 seconds and each read may wait up to 30 seconds before
            // an exception is thrown.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (headers != null) {
                for (HttpHeader header : headers) {
                    // addRequestProperty keeps earlier values of the same header name instead of
                    // replacing them.
                    conn.addRequestProperty(header.getName(), header.getValue());
                }
            }
            // Connecting here makes a connection failure throw from openConnection itself; end
            // later disconnects.
            conn.connect();
            return new HttpConnection() {
                @Override
                public int getResponseCode() throws IOException {
                    return conn.getResponseCode();
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return conn.getInputStream();
                }

                @Override
                public String getResponseHeaderField(String name) {
                    return conn.getHeaderField(name);
                }

                @Override
                public void end() {
                    conn.disconnect();
                }
            };
        }
    };

    public static HttpService getHttpService() {
        return sHttpService;
    }

    public static void setHttpService(HttpService httpService) {
        sHttpService = httpService;
    }
}
