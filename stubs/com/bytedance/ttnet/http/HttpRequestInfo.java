// Stand-in for the maker's network library: the record of one request (url, server address, timings).
package com.bytedance.ttnet.http;

import com.bytedance.frameworks.baselib.network.http.BaseRequestInfo;

import org.json.JSONObject;

public class HttpRequestInfo extends BaseRequestInfo {
    private static volatile boolean sEnabled;

    public String url;
    /**
     * Wall-clock milliseconds when the status line arrived.
     */
    public long responseBackTime;
    /**
     * Wall-clock milliseconds when the body was read.
     */
    public long completeReadTime;
    public JSONObject extraInfo = new JSONObject();

    /**
     * Turns recording on: from now on each reply of the client carries its HttpRequestInfo.
     */
    public static void init() {
        sEnabled = true;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }
}
