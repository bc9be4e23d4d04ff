/*
 * Routes an incoming app-scheme URI to an in-app screen and launches it. startAppActivity asks
 * getAppIntent for a target chosen by the URI host: home, feed, login, system_browser or flutter,
 * with any other host going through SmartRouter. If that yields null, the package's launch intent
 * is used instead. Host-specific helpers fill extras from query parameters read through inherited
 * accessors such as getParameterString, getIntNumber and getLongNumber, and from state held by the
 * parent router activity (mHost, mPath, mUri, notification fields). startAppActivity then sets
 * task flags and the stay_tt extra before starting the activity.
 */
package com.ss.android.article.base.feature.app.schema;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.router.SmartRouter;
import com.ss.android.account.model.AccountPlatform;
import com.ss.android.account.v2.AccountService;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.SingleAppData;
import com.ss.android.article.base.app.account.DialogBundles;
import com.ss.android.article.wenda.WendaMonitorHelper;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.common.util.json.JsonUtil;
import com.ss.android.module.depend.IFlutterDepend;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.app.AppLinkRouterActivity;

import java.util.List;
import java.util.Random;

/**
 * 根据 scheme 的 host 跳转到对应页面的中转activity
 */
public class AdsAppActivity extends AppLinkRouterActivity {

    /**
     * Intent extras and flags are all set before the single startActivity call. Any exception
     * thrown along the way is only logged, so in that case nothing is started.
     */
    @Override
    protected void startAppActivity() {
        if (Logger.debug()) {
            Logger.d("AdsAppActivity", "startAppActivity start");
        }
        Intent intent = getAppIntent();
        if (intent == null) {
            intent = ToolUtils.getLaunchIntentForPackage(this, getPackageName());
        }
        try {
            if (mFromNotification) {
                intent.putExtra("from_notification", true);
                if (!StringUtils.isEmpty(mNotificationSource)) {
                    intent.putExtra("notification_source", mNotificationSource);
                }
                // Writes the notification launch source into AppLog's static field, so later
                // logging in the same process sees a notification launch.
                AppLog.mLaunchFrom = 2;
            }
            boolean stayOriginTask = getStayOriginTask(mUri);

            // When isFromSelf is set, task placement is skipped entirely: the intent gets stay_tt
            // 1 and no NEW_TASK flag.
            if (!isFromSelf) {
                boolean fromSelf = isActivityInThirdAppTask();
                if (Logger.debug()) {
                    Logger.d("AdsAppActivity", "isActivityInThirdAppTask = " + String.valueOf(fromSelf));
                }
                // The two outer branches differ in one place. When isActivityInThirdAppTask is
                // true and the origin task should be kept, the intent only gets stay_tt 0.
                // Otherwise keeping the origin task also records the previous task. Whenever the
                // origin task is not kept, NEW_TASK moves the screen into this app's own task and
                // stay_tt is 1.
                if (fromSelf) {
                    if (stayOriginTask) {
                        if (Logger.debug()) {
                            Logger.d("AdsAppActivity", "stayOriginTask = " + String.valueOf(true));
                        }
                        intent.putExtra("stay_tt", 0);
                    } else {
                        if (Logger.debug()) {
                            Logger.d("AdsAppActivity", "stayOriginTask = " + String.valueOf(false));
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("stay_tt", 1);
                    }
                } else {
                    if (stayOriginTask) {
                        if (Logger.debug()) {
                            Logger.d("AdsAppActivity", "stayOriginTask = " + String.valueOf(true));
                        }

                        intent.putExtra("stay_tt", 0);
                        // 记录前一个task信息
                        try {
                            // getRecentTasks(2, ...) returns at most the two newest tasks, newest
                            // first, so index 1 is the task in front before the current one. Its
                            // id and base intent, written as an intent: URI string, are attached.
                            // Any exception is swallowed, so those extras are simply left out.
                            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RecentTaskInfo> recentTaskInfoList = am
                                    .getRecentTasks(2, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                            final ActivityManager.RecentTaskInfo previousInfo =
                                    recentTaskInfoList != null && recentTaskInfoList.size() > 1
                                            ? recentTaskInfoList.get(1) : null;
                            if (previousInfo != null && previousInfo.baseIntent != null) {
                                intent.putExtra("previous_task_id", previousInfo.id);
                                intent.putExtra("previous_task_intent",
                                        previousInfo.baseIntent.toUri(Intent.URI_INTENT_SCHEME));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        if (Logger.debug()) {
                            Logger.d("AdsAppActivity", "stayOriginTask = " + String.valueOf(false));
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("stay_tt", 1);
                    }
                }
            } else {
                intent.putExtra("stay_tt", 1);
            }
            startActivity(intent);
            if (Logger.debug()) {
                Logger.d("AdsAppActivity", "startAppActivity end");
            }
        } catch (Exception e) {
            Logger.e("ads app activity", "start error" + e.toString());
        }
    }

    /**
     * Returns null when the host yields no intent or when building throws. In either case
     * startAppActivity falls back to the launch intent, so a half-built intent is never started.
     * Common extras are added after the host-specific step.
     */
    private Intent getAppIntent() {
        if (Logger.debug()) {
            Logger.d("AdsAppActivity", "getAppIntent start");
        }
        Intent intent = null;
        try {
            if ("home".equals(mHost)) {
                intent = handleHomeIntent();
            } else if ("feed".equals(mHost)) {
                intent = new Intent();
                intent.setClassName(this,
                        "com.ss.android.article.base.feature.category.activity.CategoryActivity");
                intent.putExtra("category", getParameterString("category"));
                intent.putExtra("name", getParameterString("name"));
                // type and flag are passed only when non-negative.
                if (getIntNumber("type") >= 0) {
                    intent.putExtra("type", getIntNumber("type"));
                }
                intent.putExtra("web_url", getParameterString("web_url"));
                if (getIntNumber("flag") >= 0) {
                    intent.putExtra("flag", getIntNumber("flag"));
                }
                if (!StringUtils.isEmpty(getParameterString("extra"))) {
                    intent.putExtra("extra", getParameterString("extra"));
                }
                // support_subscribe is true only when show_subscribe is exactly 1. A value of 0,
                // or any other value, gives false.
                intent.putExtra("support_subscribe", getIntNumber("show_subscribe") != 1 ? false : true);
                intent.putExtra("enter_from", getParameterString("enter_from"));
                intent.putExtra("gd_ext_json", getParameterString("gd_ext_json"));
                intent.putExtra("gd_label", getParameterString("gd_label"));
            } else if ("login".equals(mHost)) {
                intent = handleLogin();
            } else if ("system_browser".equals(mHost)) {
                String url = getParameterString("url");
                // An empty or missing url leaves intent null, which leads to the launch-intent
                // fallback.
                if (!TextUtils.isEmpty(url)) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    parseIntentManually(intent);
                }
            } else if ("flutter".equals(mHost)) {
                IFlutterDepend flutterDepend = ServiceLocator.getService(IFlutterDepend.class);
                if (flutterDepend != null) {
                    // nextInt(4) returns 0 to 3. The dynamic page for url is therefore tried when
                    // the draw is 1, 2 or 3, about three launches in four. A draw of 0, or a null
                    // from createDynamicIntent, goes to the fallback.
                    Random random = new Random();
                    int i = random.nextInt(4);
                    if (i > 0) {
                        intent = flutterDepend.createDynamicIntent(this, getParameterString("url"));
                    }
                    if (intent == null) {
                        String fallbackUrl = getParameterString("fallback");
                        // A fallback in this app's own scheme is sent back through this activity
                        // as a new-task intent marked is_from_self. Any other fallback is handed
                        // to createDynamicIntent. If IFlutterDepend is unavailable, intent stays
                        // null.
                        if (isSelfScheme(fallbackUrl)) {
                            try {
                                intent = new Intent(this, AdsAppActivity.class);
                                Uri uri = Uri.parse(fallbackUrl);
                                intent.setData(uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("is_from_self", true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            intent = flutterDepend.createDynamicIntent(this, getParameterString("fallback"));
                        }
                    }
                }
            } else {
                // The full URI is routed with the host passed as uri_host. parseRouterIntent then
                // adds host-specific extras and returns early when the built intent is null.
                intent = SmartRouter.buildRoute(this, mUri.toString())
                        .withParam("uri_host", mHost).buildIntent();
                parseRouterIntent(intent);
            }
            if (intent == null) {
                return null;
            }

            // The URI's gd_ext_json is copied only when the built intent has none. A value already
            // set by a handler, such as the answer list's merged JSON, therefore wins.
            String realGdExt = getParameterString("gd_ext_json");
            String curGdExt = null;
            if (intent.getExtras() != null) {
                curGdExt = intent.getExtras().getString("gd_ext_json");
            }
            if (!StringUtils.isEmpty(realGdExt) && StringUtils.isEmpty(curGdExt)) {
                intent.putExtra("gd_ext_json", realGdExt);
            }
            // Every non-null result gets swipe_mode 2, whatever the host.
            intent.putExtra("swipe_mode", 2);

            // The subject intent gets a last pass from the Flutter dependency after the common
            // extras, so it sees the final gd_ext_json and swipe_mode.
            if ("subject".equals(mHost)) {
                IFlutterDepend flutterDepend = ServiceLocator.getService(IFlutterDepend.class);
                if (flutterDepend != null) {
                    flutterDepend.processSubjectIntent(this, intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 构造过程中出错时不返回未完成的intent
            intent = null;
        }
        return intent;
    }

    /**
     * Host-specific extras for SmartRouter intents. A null intent is left alone. Hosts not listed
     * here get only api_param, added at the end.
     */
    private void parseRouterIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        switch (mHost) {
            case "wenda_list":
            case "answer_list": {  // 问答列表
                String scope = getParameterString("scope");
                String ansid = getParameterString("enterfrom_answerid");
                String gdExtJson = getParameterString("gd_ext_json");
                // The URI's gd_ext_json is merged with scope and ansid. For example, scope=all and
                // enterfrom_answerid=5 add both keys to the JSON, keeping its existing keys.
                String scopeJon = JsonUtil.addOrUpdateValue(gdExtJson, "scope", scope);
                scopeJon = JsonUtil.addOrUpdateValue(scopeJon, "ansid", ansid);
                // A notification of message type 1 only sets the enter_from extra. Type 2 also
                // writes enter_from into the JSON, so the monitor label below becomes
                // click_news_alert. Other types change neither.
                if (mFromNotification) {
                    switch (mMsgType) {
                        case 1:
                            intent.putExtra("enter_from", "click_news_notify");
                            break;
                        case 2:
                            intent.putExtra("enter_from", "click_news_alert");
                            scopeJon = JsonUtil.addOrUpdateValue(scopeJon, "enter_from", "click_news_alert");
                            break;
                    }
                }
                intent.putExtra("gd_ext_json", scopeJon);
                String sourceLabel = JsonUtil.parseValueByName(scopeJon, "enter_from");
                if (!TextUtils.isEmpty(sourceLabel)) {
                    WendaMonitorHelper.markListLoadStart(sourceLabel);
                }
                break;
            }
            case "answer_detail": {// 问答详情页
                // ansid is used when present, and -1 falls back to groupid. A result of 0 or less
                // returns early, which also skips api_param, so the intent keeps only the router's
                // own extras.
                long ansid =  getLongNumber("ansid");
                if (ansid == -1) {
                    ansid = getLongNumber("groupid");
                }
                if (ansid <= 0) {
                    return;
                }
                // Extras are gathered on a separate intent and merged into the routed intent with
                // a single putExtras call near the end.
                Intent detailIntent = new Intent();
                detailIntent.putExtra("view_single_id", true);
                detailIntent.putExtra("group_id", ansid);

                String gdExtJson = getParameterString("gd_ext_json");
                detailIntent.putExtra("gd_ext_json", gdExtJson);
                String sourceLabel = JsonUtil.parseValueByName(gdExtJson, "enter_from");
                if (!TextUtils.isEmpty(sourceLabel)) {
                    WendaMonitorHelper.markDetailLoadStart(sourceLabel);
                }

                // A non-empty gd_label always wins as detail_source. Notification labels apply
                // only when it is empty, and only type 2 also rewrites enter_from inside
                // gd_ext_json.
                String detailSource = getParameterString("gd_label");
                if (!StringUtils.isEmpty(detailSource)) {
                    detailIntent.putExtra("detail_source", detailSource);
                } else {
                    if (mFromNotification) {
                        switch (mMsgType) {
                            case 1:
                                detailIntent.putExtra("detail_source", "click_news_notify");
                                break;
                            case 2:
                                detailIntent.putExtra("detail_source", "click_news_alert");
                                detailIntent.putExtra("enter_from", "click_news_alert");
                                gdExtJson = JsonUtil.addOrUpdateValue(gdExtJson, "enter_from", "click_news_alert");
                                detailIntent.putExtra("gd_ext_json", gdExtJson);
                                break;
                        }
                    }
                }

                long adId = getLongNumber("ad_id");
                // Ad extras apply only to a positive ad_id. The download log extra is attached
                // only alongside that id.
                if (adId > 0) {
                    detailIntent.putExtra("ad_id", adId);
                    if (!StringUtils.isEmpty(mLogExtra)) {
                        detailIntent.putExtra("bundle_download_app_extra", mLogExtra);
                    }
                }

                // The no-hardware-acceleration flag is added only when no_hw parses as true.
                boolean boolHW = optBoolean(getParameterString("no_hw"));
                if (boolHW) {
                    detailIntent.putExtra("bundle_no_hw_acceleration", boolHW);
                }
                detailIntent.putExtra("schema", mUri.toString());//传递scheme
                intent.putExtras(detailIntent.getExtras());
                // The transition type is forwarded only when the animation type is 4.
                if (mActivityAnimType == 4) {
                    intent.putExtra("activity_trans_type", mActivityAnimType);
                }
                break;
            }
            case "subject": {
                intent.putExtra("extra_show_right_icon", true);
                intent.putExtra("enable_pull_refresh", false);
                intent.putExtra("use_share_dialog", true);
                intent.putExtra("show_title_share_icon", false);
                intent.putExtra("bundle_hide_progressbar", true);
                //专题
                intent.putExtra("bundle_send_go_detail", true);
                intent.putExtra("bundle_send_stay_page", true);
                break;
            }
            case "my_answer_list":
            case "my_following_list":
            case "mydigg_list":
            case "my_favor_list": {
                // Each host maps to a single tab key: mydigg_list to digg, my_following_list to
                // follow, my_answer_list to answer, and my_favor_list keeps the default collect.
                String repKey = "collect";
                if ("mydigg_list".equals(mHost)) {
                    repKey = "digg";
                }
                if ("my_following_list".equals(mHost)) {
                    repKey = "follow";
                }
                if ("my_answer_list".equals(mHost)) {
                    repKey = "answer";
                }

                // For example, mydigg_list with other_uid=42 gives a URL ending in
                // single_tab=digg&other_uid=42. An empty other_uid leaves that value blank.
                intent.putExtra("url", "https://api.example/wendawap/v3/device/?" +
                        "single_tab" + "=" + repKey + "&other_uid=" + getParameterString("other_uid"));
                intent.putExtra("enable_pull_refresh", true);
                intent.putExtra("bundle_hide_progressbar", true);
                break;
            }
            case "rank": {
                intent.putExtra("extra_show_right_icon", true);
                intent.putExtra("enable_pull_refresh", false);
                intent.putExtra("use_share_dialog", true);
                intent.putExtra("show_title_share_icon", false);
                intent.putExtra("bundle_hide_progressbar", true);
                intent.putExtra("uri_host", "rank");
                break;
            }
            case "find_user": { // 找认识的人
                intent.putExtra("extra_show_right_icon", true);
                intent.putExtra("enable_pull_refresh", false);
                intent.putExtra("use_share_dialog", true);
                intent.putExtra("show_title_share_icon", false);
                intent.putExtra("bundle_hide_progressbar", true);
                intent.putExtra("uri_host", "find_user");
                break;
            }
            case "mydraft_list": {
                intent.putExtra("extra_show_right_icon", false);
                intent.putExtra("enable_pull_refresh", false);
                intent.putExtra("use_share_dialog", true);
                intent.putExtra("show_title_share_icon", false);
                intent.putExtra("bundle_hide_progressbar", true);
                intent.putExtra("uri_host", "mydraft_list");
                break;
            }
        }
        // Runs for every host except an answer_detail that returned early.
        addApiParamsToIntent(intent);
    }

    /**
     * Copies generic query parameters onto intents that were built by hand. Each is added only
     * when present, and list_type is skipped at -1. The browser button style taken from mUri is
     * applied last.
     */
    private void parseIntentManually(Intent intent) {
        intent = addApiParamsToIntent(intent);
        String growthFrom = getParameterString("growth_from");
        if (!TextUtils.isEmpty(growthFrom)) {
            intent.putExtra("growth_from", growthFrom);
        }

        String categoryId = getParameterString("category_id");
        if (!StringUtils.isEmpty(categoryId)) {
            intent.putExtra("category_id", categoryId);
        }

        String fromCategory = getParameterString("from_category");
        if (!StringUtils.isEmpty(fromCategory)) {
            intent.putExtra("from_category", fromCategory);
        }

        int listType =  getIntNumber("list_type");
        if (listType != -1) {
            intent.putExtra("list_type", listType);
        }
        applyBrowserBtnStyleToIntent(intent, mUri);
    }

    /**
     * Adds api_param only when it is non-empty. Returns the same intent it was given, so calls can
     * chain.
     */
    private Intent addApiParamsToIntent(Intent intent) {
        String apiParams = getParameterString("api_param");
        if (!TextUtils.isEmpty(apiParams)) {
            intent.putExtra("api_param", apiParams);
        }
        return intent;
    }

    /**
     * The three path checks are independent, but the paths are distinct, so at most one matches.
     * Each match gets a fresh base intent from the same call. Any other path leaves intent null.
     */
    private Intent handleHomeIntent() {
        Intent intent = null;
        if("/news".equals(mPath)){
            intent = SingleAppData.onVideoAppInstalled().trackTrafficIfDue();
            intent.putExtra("open_category_name", "answer_feed");
        }
        if("/activity".equals(mPath)){
            intent = SingleAppData.onVideoAppInstalled().trackTrafficIfDue();
            intent.putExtra("view_update", true);
        }
        if ("/category".equals(mPath)) {
            intent = SingleAppData.onVideoAppInstalled().trackTrafficIfDue();
            intent.putExtra("view_category", true);
        }
        tweakIntent4Home(intent);
        // growth_from is reported as a launch event. A null mUri gives an empty string, so no
        // event is sent.
        String growthFrom = mUri == null ? "" : mUri.getQueryParameter("growth_from");
        if (!StringUtils.isEmpty(growthFrom)) {
            MobClickCombiner.onEvent(this, "launch", growthFrom);
        }
        parseIntentManually(intent);

        return intent;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing home instance to the top and hands it this
     * intent instead of stacking a new one. An app setting then chooses between also clearing the
     * task (CLEAR_TASK exists from API 11, hence the TargetApi) and marking the intent with
     * stream_tab. A null intent is ignored.
     */
    @TargetApi(11)
    private void tweakIntent4Home(Intent intent) {
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (AppData.getInstance().getAppSettings().tweakIntent4HomeWithClearTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent.putExtra("stream_tab", true);
            }
        }
    }

    /**
     * Chooses between a login page, the account edit page and the account bind page, based on the
     * normalized platform and the current login state in mSpipeData.
     */
    private Intent handleLogin() {
        String platform = getParameterString("platform");
        platform = standardizePlatform(platform);
        // These two values are read straight from the URI query, not through getParameterString.
        String titleType = mUri.getQueryParameter("title_type");
        String loginSource = mUri.getQueryParameter("login_source");

        Intent intent = null;
        AccountService accountService = ServiceManager.getService(AccountService.class);
        // For mobile: a user who is not logged in gets the login page with dialog bundles. A
        // logged-in user with mobile bound goes to account edit. A logged-in user without it goes
        // to account bind.
        if ("mobile".equals(platform)) {
            if (!mSpipeData.isLogin()) {
                intent = accountService.createLoginIntent(this, platform);
                intent.putExtras(DialogBundles.create(titleType, loginSource));
            } else if (mSpipeData.isPlatformBound(AccountPlatform.mobile.platformKey)) {
                // 直接跳转到编辑账号页面
                intent = new Intent();
                intent.setClassName(this, "com.ss.android.article.base.feature.user" +
                        ".account.view.AccountEditActivity");
            } else {
                // 直接跳转到绑定账号页面
                intent = new Intent();
                intent.setClassName(this, "com.ss.android.article.base.feature.user" +
                        ".account.view.AccountBindActivity");
            }
        } else if ("weixin".equals(platform) || "sina_weibo".equals(platform) || "qzone_sns".equals(platform)) {
            // Third-party platforms always get a platform login intent, whatever the current login
            // state.
            intent = accountService.createLoginIntent(this, platform);
            intent.putExtras(DialogBundles.create(titleType, loginSource));
        } else {
            // Any other platform, including an empty one, goes to the generic login page or to
            // binding. These intents also get use_swipe.
            if (!mSpipeData.isLogin()) {
                // 未登录时跳转到登录页面
                intent = accountService.createLoginIntent(this);
            } else {
                // 直接跳转到绑定账号页面
                intent = new Intent();
                intent.setClassName(this, "com.ss.android.article.base.feature.user.account.view.AccountBindActivity");
            }
            intent.putExtra("use_swipe", true);
        }
        parseIntentManually(intent);
        return intent;
    }

    /**
     * Only qq is renamed, to qzone_sns, so platform=qq reaches the third-party branch in
     * handleLogin. Every other value, empty or null included, is returned unchanged.
     */
    private String standardizePlatform(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return platform;
        }
        switch (platform) {
            case "mobile":
                return "mobile";
            case "weixin":
                return "weixin";
            case "qq":
                return "qzone_sns";
            default:
                return platform;
        }
    }

    /**
     * Uses a transparent status bar with the light status bar style turned off and initial config
     * skipped.
     */
    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig()
                .setStatusBarColor(R.color.transparent)
                .setIsUseLightStatusBar(false)
                .setNeedInitConfig(false);
    }
}
