/*
 * Launches the media player activity with play url, play JSON, referer and user-agent extras. It
 * also offers two stateless helpers: decoding a Base64 video source to UTF-8 text and turning a
 * play position into a percentage.
 */
package com.ss.android.article.base.feature.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.bytedance.common.utility.StringUtils;

public class MediaHelper {

    /**
     * the url of media
     */
    public static final String INTENT_PLAY_URL = "play_url";
    public static final String INTENT_PLAY_JSON = "play_json";

    /**
     * the referer url of media
     */
    public static final String INTENT_REFERER_URL = "referer_url";
    /**
     * the agent of request
     */
    public static final String INTENT_USER_AGENT = "user_agent";

    /**
     * The activity is named by string and resolved in the given context's package. Caller extras
     * are copied first, so the four named keys overwrite any entry of the same name in extras.
     */
    public static void startActivity(Context context, String playUrl, String playJsonUrl, String refererUrl, String userAgent, Bundle extras) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.ss.android.video.MediaPlayerActivity");
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(INTENT_PLAY_URL, playUrl);
        intent.putExtra(INTENT_PLAY_JSON, playJsonUrl);
        intent.putExtra(INTENT_REFERER_URL, refererUrl);
        intent.putExtra(INTENT_USER_AGENT, userAgent);
        context.startActivity(intent);
    }

    /**
     * Returns an empty string for null or empty input and for any Throwable while decoding, so
     * callers never receive null.
     */
    public static String getVideoSource(String raw) {
        String result = "";
        if (!StringUtils.isEmpty(raw)) {
            try {
                byte[] encodeByte = Base64.decode(raw, Base64.DEFAULT);
                result = new String(encodeByte, "utf-8");
            } catch (Throwable e) {
            }
        }
        return result;
    }

    public static int timeToPercent(long currentTime, long duration) {
        // Truncates toward zero: 30000 of 120000 gives 0.25 * 100 = 25. A zero or negative
        // duration yields 0 instead of dividing, and the result is not clamped to 0..100.
        return duration > 0 ? (int) (currentTime * 1.0 / duration * 100) : 0;
    }
}
