package com.ss.android.ad.preload;

import java.util.Map;

/**
 * One ad landing page to load ahead of time: its URL and the query sent with it.
 */
class PreloadTask {
    final String url;
    final Map<String, String> params;

    PreloadTask(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }
}
