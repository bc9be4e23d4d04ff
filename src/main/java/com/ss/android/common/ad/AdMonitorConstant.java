/*
 * Holds string keys for ad monitoring events, grouped by the scenario they report: bad ad data,
 * click logging, pull refresh and share API errors, splash preload failures, and splash display.
 * The ad_idlog_error value is the same literal MobAdClickCombiner reports for a bad ad id or a
 * missing log_extra.
 */
package com.ss.android.common.ad;

public class AdMonitorConstant {

    // bad sence
    public static final String AD_COUNSEL_MISS_FORMURL = "ad_counsel_miss_formurl";
    public static final String AD_SCREEN_ERROR = "ad_screen_error";
    public static final String AD_FORM_LOADFAIL = "ad_form_loadfail";
    public static final String AD_CELLDATA_ERROR = "ad_celldata_error";

    // click event data error
    public static final String AD_IDLOG_ERROR = "ad_idlog_error";

    // req pull refresh
    public static final String AD_PULL_REFRESH_APIERROR = "ad_pull_refresh_apierror";

    // share
    public static final String AD_SHARE_APIERROR = "ad_share_apierror";

    // splash page
    public static final String AD_SPLASHPRELOAD_VIDEOFAILURE = "ad_splashpreload_videofailure";
    public static final String AD_SPLASHPRELOAD_IMAGEFAILURE = "ad_splashpreload_imagefailure";

    // 开屏广告展示成功
    public static final String AD_SPLASH_SHOW = "ad_splash_show";
}
