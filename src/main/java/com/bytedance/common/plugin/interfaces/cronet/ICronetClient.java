/*
 * Contract for an HTTP client backed by Cronet. It opens HttpURLConnection instances, tells
 * whether a connection is a Cronet one, reports the Cronet version and configures the engine. It
 * also fills per-request metrics into a caller-supplied map, keyed by the constants declared here.
 */
package com.bytedance.common.plugin.interfaces.cronet;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Executor;

public interface ICronetClient {

    /**
     * These keys name the entries that getRequestMetrics puts into the metrics map.
     */
    public static final String KEY_DNS_TIME = "dns_time";
    public static final String KEY_SSL_TIME = "ssl_time";
    public static final String KEY_SEND_TIME = "send_time";
    public static final String KEY_PUSH_TIME = "push_time";
    public static final String KEY_TTFB = "ttfb";
    public static final String KEY_RECEIVE_TIME = "receive_time";
    public static final String KEY_TOTAL_TIME = "total_time";
    public static final String KEY_REMOTE_IP = "remote_ip";
    public static final String KEY_SOCKET_REUSED = "socket_reused";
    public static final String KEY_SEND_BYTE_COUNT = "send_byte_count";
    public static final String KEY_RECEIVED_BYTE_COUNT = "received_byte_count";
    public static final String KEY_CONNECT_TIME = "connect_time";


    /**
     * Opens a connection for the URL through an optional proxy, running work on the given
     * executor. Failure surfaces as IOException.
     */
    HttpURLConnection openConnection(Context context, String url, String proxy, Executor executor) throws IOException;

    /**
     * Lets callers check a connection before asking it for metrics.
     */
    boolean isCronetHttpURLConnection(HttpURLConnection connection);

    String getCronetVersion();

    /**
     * The caller owns the map, and the implementation adds entries to it under the KEY_ constants.
     */
    void getRequestMetrics(HttpURLConnection connection, Map<String, Object> metrics);

    /**
     * set cronet engine.
     * @param context        context
     * @param enableHttp2    enable HTTP2.
     * @param enableQUIC     enable QUIC.
     * @param enableBrotli   enable Brotli compress.
     * @param userAgent      user agent
     * @param executor       executor
     */
    void setCronetEngine(Context context, boolean enableHttp2, boolean enableQUIC, boolean enableBrotli, String userAgent, Executor executor);

}
