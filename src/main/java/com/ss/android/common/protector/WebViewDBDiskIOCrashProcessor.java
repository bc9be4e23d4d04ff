/*
 * Clears WebView data when a launch-crash stack trace shows a SQLite disk I/O error raised during
 * WebView database setup. process first clears data through a temporary WebView and deletes both
 * database files. If that throws, it falls back to deleting the files alone, and each path reports
 * a different status value.
 */
package com.ss.android.common.protector;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;

public class WebViewDBDiskIOCrashProcessor implements ICrashProcessor {

    private static final String TAG = "StartProtector";
    private static final String WORDS_CRASH = "android.database.sqlite.SQLiteDiskIOException";
    private static final String WORDS_WEB_INIT = "WebViewDatabase.init";

    @Override
    public void process(Context context, String stackTrace) {
        Logger.d(TAG, "WebViewDBDiskIOCrashProcessor#process");
        try {
            // Any exception here, including one from building the WebView, moves control to the
            // catch block, which repeats only the file deletion and reports status 3 instead of 2.
            final WebView webView = new WebView(context);
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.destroy();
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            MonitorToutiao.monitorStatusRate("autoDeleteDB", 2, null);
            Logger.d(TAG, "WebViewDBDiskIOCrashProcessor#process clear WebView data.");
        } catch (Exception e) {
            try {
                context.deleteDatabase("webview.db");
                context.deleteDatabase("webviewCache.db");
                MonitorToutiao.monitorStatusRate("autoDeleteDB", 3, null);
                Logger.d(TAG, "WebViewDBDiskIOCrashProcessor#process delete WebView database.");
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean canProcess(String stackTrace) {
        if (TextUtils.isEmpty(stackTrace)){
            return false;
        }
        // Both markers must appear somewhere in the trace, cause sections included; a trace with
        // only one of them is not handled.
        return stackTrace.contains(WORDS_CRASH) && stackTrace.contains(WORDS_WEB_INIT);
    }
}
