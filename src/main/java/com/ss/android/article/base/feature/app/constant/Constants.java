package com.ss.android.article.base.feature.app.constant;

import com.ss.android.newmedia.AbsConstants;

/**
 * Server urls of the article module, built on the hosts the app shares with AbsConstants.
 */
public class Constants extends AbsConstants {
    public static final String CATEGORY_URL = api("/wendaapp/v1/category/list/");
    public static final String ENTRY_PROFILE_URL = i("/entry/profile/v1/");
    /**
     * The play-url service; GetPlayUrlThread appends version/user/ts/sign/vtype/video_id.
     */
    public static final String BYTEDANCE_GET_PLAY_URL_V2 = "https://video.example/video/play/v2/";

    public static String apiUrl(String path) {
        return api(path);
    }
}
