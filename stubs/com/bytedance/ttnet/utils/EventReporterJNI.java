// Stand-in for the maker's network library: the hook through which its native stack reports events; no native stack runs here.
package com.bytedance.ttnet.utils;

import com.bytedance.ttnet.http.RequestInfo;

import org.json.JSONObject;

public class EventReporterJNI {

    public interface UmengReporter {
        void onEvent(String tag, String label, int groupId, boolean isEvent, JSONObject json);

        void onRequestInfo(String host, String path, String clientIp, RequestInfo resp);
    }

    private static volatile UmengReporter sUmengReporter;

    public static void nativeSetUmengReporter(UmengReporter reporter) {
        sUmengReporter = reporter;
    }
}
