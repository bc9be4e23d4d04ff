/*
 * Holds only constants and extends CommonConstants. They cover numeric operation error codes,
 * distribution channel names, the channel arrays that gate features, swipe modes, endpoint URLs,
 * intent extra keys, JSON keys and values, URL schemes and HTTP header names. Endpoint URLs are
 * built by passing a path to CommonConstants.i or CommonConstants.api, and every other value is a
 * literal. The channel arrays are filled from the channel constants, so changing a channel string
 * changes every array that lists it.
 */
package com.ss.android.newmedia;

import com.ss.android.common.util.CommonConstants;

public class AbsConstants extends CommonConstants {

    /**
     * Operation error codes are declared out of numeric order and span 105 to 113. Changing a
     * number changes which result a comparison against that name matches.
     */
    public static final int OP_ERROR_INVALID_NAME = 107;
    public static final int OP_ERROR_NAME_EXISTED = 106;
    public static final int OP_ERROR_SESSION_EXPIRE = 105;

    public static final int OP_ERROR_ANTISPAM = 110;

    public static final int OP_ERROR_PLATFORM_EXPIRE = 108;

    public static final int OP_ERROR_ITEM_ACTION_FAIL = 109;

    public static final int OP_ERROR_CONNECT_SWITCH = 111;

    /**
     * ugc发文发得太快
     */
    public static final int OP_ERROR_UGC_POST_TOO_FAST = 112;

    public static final int OP_ERROR_UGC_POST_ACTIVITY_END = 113;

    /**
     * 没登录
     */
    public static final int OP_ERROR_NOT_LOGIN = 113;

    /**
     * Channel names are plain strings, and several of them also fill the feature arrays near the
     * end of the class when the class is initialized.
     */
    public static final String CHANNEL_LOCAL_DEV = "local_dev";
    public static final String CHANNEL_LOCAL_TEST = "local_test";
    public static final String CHANNEL_GOOGLE = "google";
    public static final String CHANNEL_HIAPK = "hiapk";
    public static final String CHANNEL_360 = "360";
    public static final String CHANNEL_BAIDU = "baidu";
    public static final String CHANNEL_GFAN = "gfan";
    public static final String CHANNEL_GOAPK = "goapk";
    public static final String CHANNEL_WO = "wo";

    public static final String CHANNEL_HUAWEI_SUR_TL100 = "yidong-HUAWEI-SUR-TL00";
    public static final String CHANNEL_HUAWEI_M100_TL00 = "yidong-HUAWEI-M100-TL00";
    public static final String CHANNEL_OPPO = "oppo";
    public static final String CHANNEL_TENGXUN = "tengxun";
    public static final String CHANNEL_ZSYYH = "zsyyh";
    public static final String CHANNEL_ITELL = "itell";
    public static final String CHANNEL_91DINGZHI = "91dingzhi";
    public static final String CHANNEL_91AD = "91ad";
    public static final String CHANNEL_TCL_EOS2_i718M = "TCL-EOS2-i718M";

    public static final String CHANNEL_COOLPAD8297N_W00 = "Coolpad8297N-W00";

    public static final String CHANNEL_ALIOS3 = "alios3";

    public static final String CHANNEL_YUSUN1 = "yusun1";

    public static final String CHANNEL_XIAOMI = "com/xiaomi";

    public static final String CHANNEL_SAMSUNG = "SAMSUNG";

    public static final String CHANNEL_COOLPAD8713 = "Coolpad8713";

    public static final String CHANNEL_COOLPAD5313S = "Coolpad5313S";


    public static final int SWIPE_MODE_NONE = 0;

    public static final int SWIPE_MODE_LEFT = 1;
    public static final int SWIPE_MODE_RIGHT = 2;
    public static final String SESSION_EXPIRED = "session_expired";
    /**
     * Standard MIME type for Android package (.apk) files.
     */
    public static final String MIME_APK = "application/vnd.android.package-archive";
    /**
     * Unlike the literals around it, this URL and the other CommonConstants.i URLs are computed
     * once at class initialization. They are static final but not compile-time constants, so they
     * are not inlined into other classes.
     */
    public static final String CMD_FEEDBACK_URL = CommonConstants.i("/command/feedback/");
    public static final String UNINSTALL_QUESTION_URL = CommonConstants.i("/questionnaire/uninstall/");
    public static final String BROWSER_INFO_URL = CommonConstants.i("/service/1/z_browser_info/");
    public static final String FAQ_URL = CommonConstants.i("/faq/v2/");
    public static final String SOHU_SCHEMA_PREFIX = "sohunews://pr/news";

    /**
     * This URL, AD_EVENT_URL and APPSTORE_URL are built by CommonConstants.api instead of
     * CommonConstants.i, so a different helper produces them than the other endpoints.
     */
    public static final String UGC_UPLOAD_IMAGE = CommonConstants.api("/2/data/upload_image/");
    public static final String AD_EVENT_URL = CommonConstants.api("/2/data/ad_event/");

    // 举报
    public static final String REPORT_ESSAY_URL = CommonConstants.i("/feedback/1/report_json/");
    public static final String REPORT_VIDEO_URL = CommonConstants.i("/video_api/report/");
    public static final String REPORT_USER_URL = CommonConstants.i("/feedback/1/report_user/");
    public static final String REPORT_COMMENT_URL = CommonConstants.i("/feedback/1/report_comment/");

    // INTENT BUNDLE KEY
    public static final String BUNDLE_SHOW_TOOLBAR = "show_toolbar";
    public static final String BUNDLE_STAY_TT = "stay_tt";
    public static final String BUNDLE_USER_ID = "bundle_user_id";
    public static final String BUNDLE_USE_CACHED_LIST = "use_cached_list";
    public static final String BUNDLE_SWIPE_MODE = "swipe_mode";
    public static final String BUNDEL_USE_SWIPE = "use_swipe";
    public static final String BUNDLE_SLIDE_OUT_LEFT = "slide_out_left";
    public static final String BUNDLE_TIP = "tip";
    public static final String BUNDLE_VISITOR_COUNT = "visitor_count";
    public static final String BUNDLE_QUICK_LAUNCH = "quick_launch";
    public static final String BUNDLE_REFERER = "referer";
    public static final String BUNDLE_FROM_SPLASH_ACTIVITY = "bundle_from_splash_activity";
    // END BUNDLE KEY

    // 应用市场
    public static final String APPSTORE_URL = CommonConstants.api("/2/wap/app/");
    /**
     * This prefix is also concatenated into AD_WEBVIEW_LOAD_TIME_URL, so changing it changes the
     * text that the script reports.
     */
    public static final String AD_WEBVIEW_LOAD_TIME_SCHEME = "sslocal://loadtime:";
    public static final String AD_WEBVIEW_LOAD_TIME_URL = "javascript:void prompt('" +
            AD_WEBVIEW_LOAD_TIME_SCHEME +
            "' + " +
            "(performance.timing.domComplete - performance.timing.navigationStart))";

    /**
     * Two minutes in milliseconds: 2 × 60 × 1000 = 120000. The product is computed in int and then
     * widened to long, which is fine at this size.
     */
    public static final long BLOCK_WV_NETWORK_DELAY_MILLIS = 2 * 60 * 1000;
    public static final String WEIXIN_PKG_NAME = "com.tencent.mm";

    // 前端搜索请求参数
    public static final String SEARCH_KEYWORDS = "key_words";

    public static final String SCREEN_NAME = "screen_name";
    public static final String SCREEN_CONTEXT = "screen_context";

    public static final String JS_SDK_CONFIG_URL = CommonConstants.i("/client_auth/js_sdk/config/v1/");

    // Json Keys
    public static final String KEY_MESSAGE = "message";
    /**
     * KEY_MESSAGE and KEY_DATA are JSON field names, while STATUS_ERROR and STATUS_SUCCESS are
     * values rather than keys.
     */
    public static final String KEY_DATA = "data";
    public static final String STATUS_ERROR = "error";
    public static final String STATUS_SUCCESS = "success";
    public static final String SCHEME_SNSSDK = "snssdk";
    public static final String SCHEME_LOCALSDK = "localsdk";
    public static final String SCHEME_SSLOCAL = "sslocal";
    /**
     * 不走微博的sso的渠道
     */
    public static final String[] NO_WEIBO_SSO_CHANNELS = {
            CHANNEL_HUAWEI_M100_TL00,
            CHANNEL_HUAWEI_SUR_TL100
    };

    /**
     * 不通过接口更新的渠道
     */
    public static final String[] NO_ONLINE_UPDATE_CHANNELS = {
            CHANNEL_WO,
            CHANNEL_SAMSUNG,
            CHANNEL_GOOGLE,
            CHANNEL_91DINGZHI
    };

    /**
     * 不使用umeng ufp的渠道
     */
    public static final String[] NO_UMENG_UFP_CHANNELS = {CHANNEL_GFAN, CHANNEL_GOAPK, CHANNEL_WO, CHANNEL_OPPO, CHANNEL_SAMSUNG};

    /**
     * 不使用自己的应用列表的渠道
     */
    public static final String[] NO_OWN_APPLIST_CHANNELS = {CHANNEL_GOAPK, CHANNEL_WO, CHANNEL_OPPO, CHANNEL_SAMSUNG};

    /**
     * 不创建快捷方式的渠道
     */
    public static final String[] NO_SHORTCUT_CHANNELS = {CHANNEL_XIAOMI, CHANNEL_ITELL, CHANNEL_YUSUN1, CHANNEL_COOLPAD8297N_W00, CHANNEL_COOLPAD8713, CHANNEL_COOLPAD5313S};

    /**
     * 需要使用阿里云handler的渠道
     */
    public static final String[] NEED_ALIYUNHANDLER_CHANNELS = {CHANNEL_ALIOS3};

    /**
     * 默认开启app引导的渠道
     */
    public static final String[] DEFAULT_OPEN_GUIDE_APP_CHANNELS = {CHANNEL_91AD, CHANNEL_GOAPK, CHANNEL_ZSYYH, CHANNEL_GFAN, CHANNEL_HIAPK, CHANNEL_LOCAL_DEV};

    /**
     * 劫持拦截的黑名单地址
     */
    public static final String HIJACK_INTERCEPT_URL = "/get_blacklist/";

    /*** Http Header Key -- Begin **/
    public static final String HTTP_H_USER_AGENT = "User-Agent";
    /**
     * Standard HTTP header names; Referer keeps the spelling the HTTP specification defines for
     * that header.
     */
    public static final String HTTP_H_REFERER = "Referer";
    /*** Http Header Key -- End **/
}
