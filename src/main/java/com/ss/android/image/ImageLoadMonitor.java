package com.ss.android.image;

import com.bytedance.article.common.monitor.MonitorToutiao;

import org.json.JSONObject;

/**
 * Reports how image fetches went ("image_load" monitor log): success, time taken and whether the
 * image was a large one.
 */
public class ImageLoadMonitor {
    private static final ImageLoadMonitor sInstance = new ImageLoadMonitor();

    public static ImageLoadMonitor getInstance() {
        return sInstance;
    }

    public void reportFetch(String url, boolean success, long costMs, boolean largeImage) {
        try {
            JSONObject log = new JSONObject();
            log.put("url", url);
            log.put("success", success ? 1 : 0);
            log.put("duration", costMs);
            log.put("large_image", largeImage ? 1 : 0);
            MonitorToutiao.monitorLogSend("image_load", log);
        } catch (Exception ignored) {
        }
    }
}
