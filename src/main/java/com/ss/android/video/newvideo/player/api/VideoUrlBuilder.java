package com.ss.android.video.newvideo.player.api;

import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.common.util.CommonConstants;

/**
 * Builds the play-url api request of one video.
 */
public class VideoUrlBuilder {
    private static final String PLAY_URL = CommonConstants.api("/video/play/v1/");

    /**
     * playType is 1 for a video and 2 for a live show.
     */
    public static String buildUrl(int natantFlag, String videoId, long itemId, String category, int playType, long adId) {
        UrlBuilder builder = new UrlBuilder(PLAY_URL);
        builder.addParam("video_id", videoId);
        builder.addParam("item_id", itemId);
        builder.addParam("category", category);
        builder.addParam("play_type", playType);
        builder.addParam("natant_flag", natantFlag);
        if (adId > 0) {
            builder.addParam("ad_id", adId);
        }
        return builder.build();
    }
}
