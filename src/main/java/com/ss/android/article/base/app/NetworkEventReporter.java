/*
 * Registers a callback with TTNet's native event reporter that forwards each reported event into
 * AppLog under the "umeng" category. Request-info callbacks are accepted but ignored. init is
 * expected to run before such events are wanted.
 */
package com.ss.android.article.base.app;

import com.bytedance.ttnet.http.RequestInfo;
import com.bytedance.ttnet.utils.EventReporterJNI;
import com.ss.android.common.applog.AppLog;

import java.net.URI;

import org.json.JSONObject;

public class NetworkEventReporter
{
    static String feedPath;

    public static void init()
    {
        try
        {
            // Keeps only the path part of a fixed URI. If creating the URI throws, feedPath stays
            // null.
            feedPath = URI.create("http://api.example/api/news/feed/v51/").getPath();
        } catch (Throwable e)
        {
        }
        EventReporterJNI.nativeSetUmengReporter(new EventReporterJNI.UmengReporter()
        {
            @Override
            public void onEvent(String tag, String label, int groupId, boolean isEvent, JSONObject json)
            {
                try
                {
                    // isEvent is passed as 1 or 0. Errors are printed and do not propagate back to
                    // the native caller.
                    AppLog.onEvent(null, "umeng", tag, label, groupId, (isEvent ? 1L : 0L), json);
                } catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }

            @Override
            public void onRequestInfo(String host, String path, String clientIp, RequestInfo resp)
            {
            }
        });
    }
}
