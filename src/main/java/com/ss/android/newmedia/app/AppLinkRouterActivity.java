/*
 * Routes an incoming deep link to the right screen, and provides static helpers that open links
 * from elsewhere in the app. onCreate reads the link from the "open_url" extra when the action
 * starts with ACTION_INTENT, and otherwise from the intent data. It then records notification
 * tracking, stores host and path, and either starts a common target or calls the subclass's
 * startAppActivity, then finishes. The static helpers choose between the in-app router,
 * BrowserActivity, another app resolved by scheme or action, and launching an installed package by
 * name. handleWebviewBrowser and applyBrowserBtnStyleToIntent turn a link's query parameters into
 * BrowserActivity extras.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.router.SmartRouter;
import com.ss.android.account.SpipeData;
import com.ss.android.account.model.SessionToken;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.activity.SSActivity;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.message.LocalPushSender;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.newmedia.transfer.DelayedFlag;
import com.ss.android.pushmanager.client.MessageAppManager;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply startAppActivity, which runs only when startCommonActivity did not start
 * anything; by then mUri, mHost and mPath are already set.
 */
public abstract class AppLinkRouterActivity extends SSActivity {

  private static final String ADS_APP_TAG = "AdsAppBaseActivity";

  /**
   * Combined with the session token by getCustomScheme; sslocal is a self scheme, while localsdk
   * is only rewritten by tryConvertScheme.
   */
  private static final String SCHEME_SNSSDK = "snssdk";
  private static final String SCHEME_SSLOCAL = "sslocal";
  private static final String SCHEME_LOCALSDK = "localsdk";

  public static final String HOST_DETAIL = "detail";
  public static final String HOST_WEBVIEW = "webview";

  /**
   * Read in onCreate; the static launchers write the same key as the literal "open_url".
   */
  protected static final String KEY_OPEN_URL = "open_url";
  public static final String KEY_IS_FROM_SELF = "is_from_self";
  /**
   * Comes from the KEY_IS_FROM_SELF extra; when false, startCommonActivity adds
   * FLAG_ACTIVITY_NEW_TASK.
   */
  protected boolean isFromSelf = false;
  protected boolean mFromNotification = false;
  protected String mNotificationSource = null;

  protected String mLogExtra;
  /**
   * -1 means the intent carried no push message; 1 and 2 select which notification event onCreate
   * logs.
   */
  protected int mMsgType = -1;
  protected int mMsgId = -1;


  /**
   * startActivity sets this bare prefix as the action, and onCreate accepts any action beginning
   * with it; for another scheme the action becomes prefix plus scheme, e.g.
   * "com.ss.android.sdk.myapp" for scheme "myapp".
   */
  public static final String ACTION_INTENT = "com.ss.android.sdk.";


  protected SpipeData mSpipeData;

  private BaseAppData mBaseAppData;

  /**
   * Set once in onCreate; the query helpers below all read it, and parseUri derives mHost and
   * mPath from it.
   */
  protected  Uri mUri;
  protected  String mHost;
  protected  String mPath;

  public static String getCustomScheme() {
    return SCHEME_SNSSDK + SessionToken.getToken();
  }

  /**
   * Swaps an sslocal or localsdk scheme for the custom scheme and keeps the rest of the string;
   * any other scheme, an empty input or a parse exception returns the input unchanged.
   */
  public static String tryConvertScheme(String url) {
    if (StringUtils.isEmpty(url))
      return url;
    try {
      Uri uri = Uri.parse(url);
      String scheme = uri.getScheme();
      String newSchme = getCustomScheme();
      if (SCHEME_SSLOCAL.equals(scheme) || SCHEME_LOCALSDK.equals(scheme)) {
        return newSchme + url.substring(scheme.length());
      }
    } catch (Exception e) {
    }
    return url;
  }

  /**
   * Tries four launches in order, returning true at the first one that starts. First, for an
   * sslocal or custom scheme it reuses the caller's intent; second, an intent with action
   * ACTION_INTENT plus scheme; third, a data-only intent; last, downloadUrl as an installed
   * package name. The caller's intent is used only in the first case.
   */
  public static boolean startActivity(Context context, Intent intent, String openUrl, String downloadUrl) {
    boolean isWork = false;
    if (!StringUtils.isEmpty(openUrl)) {
      Uri uri = Uri.parse(openUrl);
      String sheme = uri.getScheme();
      boolean isSSLocal = SCHEME_SSLOCAL.equals(sheme);
      String customSchem = getCustomScheme();
      boolean isCustom = false;
      // An empty custom scheme never matches, so only sslocal can take this branch then.
      if (!StringUtils.isEmpty(customSchem) && customSchem.equals(sheme))
        isCustom = true;
      if (isSSLocal || isCustom) {
        intent.putExtra("open_url", openUrl);

        // The prefix action makes the receiving router read "open_url" instead of the intent data.
        intent.setAction(ACTION_INTENT);
        // 不是从外部跳转到，标记为真. 外部跳转，需要检查开关
        intent.putExtra(KEY_IS_FROM_SELF, true);

        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on
        // Android.
        if (!(context instanceof Activity)) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
      } else {
        Intent newIntent = new Intent(ACTION_INTENT + sheme);
        if (ToolUtils.isInstalledApp(context, newIntent)) {
          newIntent.putExtra("open_url", openUrl);
          if (!(context instanceof Activity)) {
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          }
          context.startActivity(newIntent);
          return true;
        } else {
          // Fallback without the action prefix: only the URI is set, and it is launched only if
          // ToolUtils reports a match.
          newIntent = new Intent();
          newIntent.setData(Uri.parse(openUrl));
          if (ToolUtils.isInstalledApp(context, newIntent)) {
            newIntent.putExtra("open_url", openUrl);
            if (!(context instanceof Activity)) {
              newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(newIntent);
            return true;
          }
        }
      }
    }

    if (!StringUtils.isEmpty(downloadUrl)) {
      // downloadUrl goes to the package-name overloads here, so it has to hold a package name, not
      // a URL.
      if (ToolUtils.isInstalledApp(context, downloadUrl)) {
        context.startActivity(ToolUtils.getLaunchIntentForPackage(context, downloadUrl));
        isWork = true;
      }
    }
    return isWork;
  }

  /**
   * Reads ad_id from openUrl and passes it on; a non-numeric value such as "abc" leaves adId at 0,
   * and no ad_id goes through the four-argument overload, which also passes 0. webUrl lands in the
   * packageName parameter of the five-argument overload.
   */
  public static boolean startAdsAppActivity(Context context, String openUrl, String webUrl) {
    String adIdStr = null;
    try {
      if (!StringUtils.isEmpty(openUrl)) {
        Uri adsUri = Uri.parse(openUrl);
        adIdStr = adsUri.getQueryParameter("ad_id");
      }
    } catch (Exception e) {
      if (Logger.debug()) {
        Logger.d(ADS_APP_TAG, "openUrl is not a url " + e);
      }
    }
    if (!StringUtils.isEmpty(adIdStr)) { // 动态广告，需要设置广告id
      long adId = 0;
      try {
        adId = Long.parseLong(adIdStr);
      } catch (NumberFormatException e) {
        if (Logger.debug()) {
          Logger.d(ADS_APP_TAG, "ad_id is not a number " + e);
        }
      }
      return startAdsAppActivity(context, openUrl, webUrl, null, adId);
    }
    return startAdsAppActivity(context, openUrl, webUrl, null);
  }

  /**
   * 启动广告app
   *
   * @param context
   * @param openUrl 点击后直接打开的url
   * @param webUrl  如果无法直接打开，要启动的应用包名
   * @param extraData 要传递的log_extra值
   * @return 是否有启动activity
   * @see #startAdsAppActivity(Context, String, String, String, long)
   */
  public static boolean startAdsAppActivity(Context context, String openUrl, String webUrl, String extraData) {
    // Same routing with no ad id: adId is 0 and extraData travels as
    // "bundle_download_app_log_extra".
    return startAdsAppActivity(context, openUrl, webUrl, extraData, 0);
  }

  /**
   * Tries, in order: an http URL opens in BrowserActivity; a self scheme with host "webview" opens
   * via handleWebviewBrowser; any other self scheme opens the launcher activity; then ACTION_VIEW
   * if resolvable; then ACTION_INTENT plus an snssdk-prefixed scheme. When none of these returned,
   * packageName is launched if installed. Any exception is caught, and the method returns isWork
   * as it stood.
   */
  public static boolean startAdsAppActivity(Context context, String openUrl, String packageName, String extraData, long adId) {
    if (null == context) {
      return false;
    }
    boolean isWork = false;
    try {
      if (!StringUtils.isEmpty(openUrl)) {
        Uri uri = Uri.parse(openUrl);

        if (HttpUtils.isHttpUrl(openUrl)) {
          // 如果是web地址，就通过默认的net链接处理
          isWork = true;
          Intent webIntent = new Intent(context, BrowserActivity.class);
          webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          webIntent.setData(uri);
          webIntent.putExtra("swipe_mode", 2);
          if (!StringUtils.isEmpty(extraData)) {
            webIntent.putExtra("bundle_download_app_log_extra", extraData);
          }
          if (!StringUtils.isEmpty(packageName)) {
            webIntent.putExtra("bundle_app_package_name", packageName);
          }
          webIntent.putExtra("ad_id", adId);
          // 外部从容器到webActivity, 需要添加从任意Activity启动的标记
          if (!(context instanceof Activity)) {
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          }
          applyBrowserBtnStyleToIntent(webIntent, uri);
          context.startActivity(webIntent);
          return true;
        } else {
          String scheme = uri.getScheme();
          boolean isSelfScheme = isSelfScheme(scheme);
          String host = uri.getHost();

          // Both conditions must hold: a webview host under a foreign scheme falls through to the
          // generic view intent below.
          if (isSelfScheme && HOST_WEBVIEW.equals(host)) {
            isWork = true;
            Intent webIntent = handleWebviewBrowser(context, Uri.parse(openUrl));
            // null means the link had no "url" parameter or building failed, so nothing starts and
            // false is returned.
            if (webIntent == null) {
              return false;
            }
            if (!StringUtils.isEmpty(extraData)) {
              webIntent.putExtra("bundle_download_app_log_extra", extraData);
            }
            webIntent.putExtra("swipe_mode", 2);
            // 外部从容器到webActivity, 需要添加从任意Activity启动的标记
            if (!(context instanceof Activity)) {
              webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(webIntent);
            return true;
          } else {
            // Any other self-scheme host returns true even when no launcher class is configured
            // and nothing is started.
            if (isSelfScheme) {
              isWork = true;
              Class<?> claLauncherActivity = BaseAppData.inst().getLauncherActivityClass();
              if (null != claLauncherActivity) {
                Intent goAppIntent = new Intent(context, claLauncherActivity);
                goAppIntent.setData(uri);
                goAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 不是从外部跳转到，标记为真. 外部跳转，需要检查开关
                goAppIntent.putExtra(KEY_IS_FROM_SELF, true);
                if (!StringUtils.isEmpty(extraData)) { // 通知详情要log_extra
                  goAppIntent.putExtra("bundle_download_app_log_extra", extraData);
                }

                goAppIntent.putExtra("ad_id", adId);

                // 外部从容器到webActivity, 需要添加从任意Activity启动的标记
                if (!(context instanceof Activity)) {
                  goAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(goAppIntent);
              }

              return true;
            }
          }

          // Generic handoff to whatever app claims the URI; it is launched only when ToolUtils
          // reports a match.
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(uri);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          if (ToolUtils.isInstalledApp(context, intent)) {
            isWork = true;
            intent.putExtra("open_url", openUrl);
            if (!(context instanceof Activity)) {
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
          } else {
            // Second chance for snssdk-prefixed schemes, through the ACTION_INTENT action that
            // another router's onCreate accepts.
            if (scheme.startsWith("snssdk")) {
              intent = new Intent(ACTION_INTENT + scheme);
              if (ToolUtils.isInstalledApp(context, intent)) {
                isWork = true;
                intent.putExtra("open_url", openUrl);
                if (!(context instanceof Activity)) {
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
              }
            }
          }
        }
      }
      // 无法直接打开时，尝试启动已安装的应用
      if (StringUtils.isEmpty(packageName)) {
        return isWork;
      }
      if (!ToolUtils.isInstalledApp(context, packageName)) {
        return isWork;
      }
      isWork = true;
      Intent intent = ToolUtils.getLaunchIntentForPackage(context, packageName);
      // Tags the launch so the started app can tell it was opened by package alone.
      intent.putExtra("start_only_for_android", true);
      context.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isWork;
  }

  /**
   * 判断是否为SelfScheme
   * @param scheme
   * @return
   */
  public static boolean isSelfScheme(String scheme) {
    // Only sslocal or an exact match of the custom scheme counts; localsdk and snssdk schemes with
    // other suffixes return false.
    if (StringUtils.isEmpty(scheme))
      return false;
    if (SCHEME_SSLOCAL.equals(scheme)) {
      return true;
    }
    String newSchme = getCustomScheme();
    if (!StringUtils.isEmpty(newSchme) && newSchme.equals(scheme)) {
      return true;
    }
    return false;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (Logger.debug()) {
      Logger.d(ADS_APP_TAG, "onNewIntent start task_id = " + getTaskId());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(Logger.debug()) {
      Logger.d(ADS_APP_TAG, "onCreate start task_id = " + getTaskId());
    }

    mSpipeData = SpipeData.getInstance();
    mBaseAppData = BaseAppData.inst();

    Intent intent = getIntent();
    // Nothing to route, so the activity closes at once; isFinishing guards against a second
    // finish.
    if(intent == null){
      if(!isFinishing()){
        finish();
      }
      return;
    }
    String action = intent.getAction();
    isFromSelf = intent.getBooleanExtra(KEY_IS_FROM_SELF, false);
    // indexOf == 0 is a prefix test: "open_url" overrides the data only for actions built from
    // ACTION_INTENT.
    if (!StringUtils.isEmpty(action) && action.indexOf(ACTION_INTENT) == 0) {
      String openUrl = intent.getStringExtra(KEY_OPEN_URL);
      if (!StringUtils.isEmpty(openUrl)) {
        mUri = Uri.parse(openUrl);
      }
    }
    // With no matching action or an empty "open_url", the intent data is used; if that is also
    // null the activity finishes without routing.
    if (null == mUri) {
      mUri = intent.getData();
    }

    if(mUri == null){
      if(!isFinishing()){
        finish();
      }
      return;
    }


    long adId = getLongNumber("adId");
    String logExtra = getParameterString("log_extra");
    // 保存log_extra的json 好拼成此格式{"log_extra":"xxxx"}
    JSONObject logExtraJsonObject = new JSONObject();
    try {
      if (!StringUtils.isEmpty(logExtra))
        logExtraJsonObject.put("log_extra", logExtra);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Taken from the intent extra, not from the link's query.
    mLogExtra = intent.getStringExtra("bundle_download_app_log_extra");

    // 监听新闻推送,监听透传
    mFromNotification = intent.getBooleanExtra("from_notification", false);
    // Notification tracking runs only when the sender set "from_notification"; the source comes
    // from the link query.
    if (mFromNotification) {
      mNotificationSource = getParameterString("source");

      try {
        // 监听新闻推送
        mMsgType = intent.getIntExtra("msg_from", -1);
        mMsgId = intent.getIntExtra("msg_id", -1);
        // msg_from 1 logs "news_notify_view", 2 logs "news_alert_view", and any other value logs
        // nothing.
        switch (mMsgType) {
          case 1:
            LocalPushSender.onNotificationEvent(this, "news_notify_view", mMsgId, -1L, false);
            break;
          case 2:
            LocalPushSender.onNotificationEvent(this, "news_alert_view", mMsgId, -1L, false);
            break;
          default:
            break;
        }

        // 监听透传
        int messageFrom = intent.getIntExtra("message_from", -1);
        String messageExtra = intent.getStringExtra("message_extra");
        // Pass-through tracking needs both a real message_from and a non-empty message_extra.
        if (messageFrom != -1 && !StringUtils.isEmpty(messageExtra)) {
          MessageAppManager.inst().trackPush(getApplicationContext(), messageFrom, messageExtra);
        }

      } catch (Exception e) {
      }
    }

    // parseUri must run first because getCommonIntent reads mHost.
    parseUri();
    startActivityByUri();

    if(Logger.debug()){
      Logger.d(ADS_APP_TAG, "onCreate end");
    }
    // Always finishes after routing, since the router has no screen of its own.
    finish();
  }

  /**
   * 是否在第三方任务栈
   */
  protected boolean isActivityInThirdAppTask() {
    // Checks the two most recent tasks for this activity's task and compares its base package with
    // ours; not found, no component or any exception gives false.
    boolean isThird = false;
    try {
      ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
      List<ActivityManager.RecentTaskInfo> list = am.getRecentTasks(2, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
      if (list != null) {
        for (ActivityManager.RecentTaskInfo info : list) {
          if (info.id == getTaskId()) {
            if (info != null && info.baseIntent != null && info.baseIntent.getComponent() != null) {
              isThird = !getPackageName().equals(info.baseIntent.getComponent().getPackageName());
            }
            break;
          }
        }
      }
    } catch (Exception e) {
    }
    return isThird;
  }

  private void parseUri(){
    mHost = mUri.getHost();
    mPath = mUri.getPath();
  }


  private void startActivityByUri(){

    // Called before either launch path.
    DelayedFlag.pauseBriefly();

    // The subclass runs only when no common target was started or starting it threw.
    if(!startCommonActivity()){
      startAppActivity();
    }

  }


  /**
   * Returns false when getCommonIntent gives null or startActivity throws, which lets
   * startAppActivity take over.
   */
  private boolean startCommonActivity(){
    if(Logger.debug()){
      Logger.d(ADS_APP_TAG, "startCommonActivity start");
    }
    Intent intent = getCommonIntent();
    if(null == intent){
      return false;
    }

    // Forwards the notification origin to the target so it can track the open too.
    if (mFromNotification) {
      intent.putExtra("from_notification", true);
      if (!StringUtils.isEmpty(mNotificationSource)) {
        intent.putExtra("notification_source", mNotificationSource);
      }
    }

    try{
      // 外部从容器到其他Activity,

      if (!isFromSelf) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      startActivity(intent);
      return true;
    }catch(Exception ignored){
    }
    return false;
  }

  protected abstract void startAppActivity();

  /**
   * An empty host gives our own launch intent, host "feedback" gives the routed feedback page with
   * the app key, and any other host gives null.
   */
  private Intent getCommonIntent(){

    Intent intent = null;

    if(StringUtils.isEmpty(mHost)){
      intent = ToolUtils.getLaunchIntentForPackage(this, getPackageName());

    }else if("feedback".equals(mHost)) { // 打开意见反馈页面
      intent = SmartRouter.buildRoute(this, "snssdk1165://feedback").
          withParam("key_appkey", mBaseAppData.getAppContext().getFeedbackAppKey()).buildIntent();
    }

    if(null != intent){
      return intent;
    }else{
      return null;
    }
  }



  public static Intent handleWebviewBrowser(Context context, Uri byu) {
    if (byu == null)
      return null;
    try {
      Intent activityIntent = new Intent(context, BrowserActivity.class);

      String url = byu.getQueryParameter("url");
      if (StringUtils.isEmpty(url))
        return null;

      // optBoolean treats only the exact string "1" as true, so "true" or "yes" count as false.
      boolean optRotation = optBoolean(byu.getQueryParameter("rotate"));
      boolean optHW = optBoolean(byu.getQueryParameter("no_hw"));
      boolean optHideMore = optBoolean(byu.getQueryParameter("hide_more"));
      String adStr = byu.getQueryParameter("ad_id");
      if (!StringUtils.isEmpty(adStr)) {
        try {
          // A non-numeric ad_id is skipped silently and no "ad_id" extra is put.
          activityIntent.putExtra("ad_id", Long.parseLong(adStr));
        } catch (Exception e) {
        }
      }
      url = URLDecoder.decode(url, "UTF-8");
      boolean optAppendCommonParam = optBoolean(byu.getQueryParameter("should_append_common_param"));
      boolean  legacyAddCommonParam = optBoolean(byu.getQueryParameter("add_common"));
      // The newer and the legacy parameter name both trigger the same appending.
      if(optAppendCommonParam || legacyAddCommonParam) {
        url = getSSUrlForNight(url);
      }

      activityIntent.setData(Uri.parse(BaseAppData.inst().transformUrl(url)));
      activityIntent.putExtra("swipe_mode", 2);

      activityIntent.putExtra("show_toolbar", true);
      if (optRotation) {
        activityIntent.putExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }

      if (optHW) {
        activityIntent.putExtra("bundle_no_hw_acceleration", optHW);
      }
      if (optHideMore) {
        activityIntent.putExtra("hide_more", optHideMore);
      }

      String mTitle = byu.getQueryParameter("title");
      if (!StringUtils.isEmpty(mTitle)) {
        activityIntent.putExtra("title", mTitle);
      }
      String mGdLabel = byu.getQueryParameter("gd_label");
      if (!StringUtils.isEmpty(mGdLabel)) {
        activityIntent.putExtra("gd_label", mGdLabel);
      }

      String mGdExtJson = byu.getQueryParameter("gd_ext_json");
      if (!StringUtils.isEmpty(mGdExtJson)) {
        activityIntent.putExtra("gd_ext_json", mGdExtJson);
      }


      String webview_track_key = byu.getQueryParameter("webview_track_key");
      if (!StringUtils.isEmpty(webview_track_key)) {
          activityIntent.putExtra("webview_track_key", webview_track_key);
      }


      String wap_headers = byu.getQueryParameter("wap_headers");
      if (!StringUtils.isEmpty(wap_headers)) {
        activityIntent.putExtra("wap_headers", wap_headers);
      }

      if (optBoolean(byu.getQueryParameter("bundle_hide_close_btn"))) {
        activityIntent.putExtra("bundle_hide_close_btn", true);
      }

      // 不加载缓存
      if (optBoolean(byu.getQueryParameter("bundle_load_no_cache"))) {
        activityIntent.putExtra("bundle_load_no_cache", true);
      }

      // Unlike the optional flags above, these two extras are always put, false when the parameter
      // is absent.
      activityIntent.putExtra("disable_tt_ua", optBoolean(byu.getQueryParameter("disable_tt_ua")));
      activityIntent.putExtra("disable_tt_referer", optBoolean(byu.getQueryParameter("disable_tt_referer")));

      // Adds the style extras last; its "title" comes from the same link, so it sets the same
      // value again.
      applyBrowserBtnStyleToIntent(activityIntent, byu);
      return activityIntent;
    } catch (Exception e) {
      return null;
    }
  }



  /**
   * -1 is the missing marker, so a real value of -1 also yields defValue, e.g. "?n=-1" with
   * default 5 gives 5.
   */
  protected long getLongNumber(String queryKey, long defValue){
    long value = getLongNumber(queryKey);
    if(value != -1)
      return value;
    else
      return defValue;
  }

  protected long getLongNumber(String queryKey){
    try{
      // A missing key gives a null string, which throws NumberFormatException, so the result is
      // -1; a null mUri also ends in -1.
      return Long.valueOf(mUri.getQueryParameter(queryKey));
    }catch(Exception e){
      return -1;
    }
  }


  /**
   * Same -1 marker rule as the long version: an absent, non-numeric or literal -1 value returns
   * defValue.
   */
  protected int getIntNumber(String queryKey, int defValue){
    int value = getIntNumber(queryKey);
    if(value == -1)
      return defValue;
    else
      return value;
  }

  protected int getIntNumber(String queryKey){
    try{
      return Integer.valueOf(mUri.getQueryParameter(queryKey));
    }catch(Exception e){
      return -1;
    }
  }

  protected String getParameterString(String key) {
    try {
      // Returns null for an absent key; "" comes back only when the call throws, such as for a
      // null mUri or a non-hierarchical URI.
      return mUri.getQueryParameter(key);
    } catch (Exception e) {
      return "";
    }
  }

  protected static boolean optBoolean(String value) {
    return !StringUtils.isEmpty(value) && "1".equals(value);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if(Logger.debug()) {
      Logger.d(ADS_APP_TAG, "onPause start task_id = " + getTaskId());
    }
  }



  /**
   * Base answer is false; subclasses can override it.
   */
  protected boolean getStayOriginTask(Uri uri){
    return false;
  }



  protected static void applyBrowserBtnStyleToIntent(Intent intent, Uri uri) {
    if (intent == null || uri == null) {
      return;
    }

    // Configured defaults are appended after the link's own parameters; getQueryParameter returns
    // the first match, so values in the link win.
    uri = appendBrowserSchemaParameters(uri);
    // 客户端需要解析的style参数，不通过url后缀进行传递，直接在intent内部携带
    String backButtonColor = uri.getQueryParameter("back_button_color");
    String backButtonIcon = uri.getQueryParameter("back_button_icon");
    String backButtonPosition = uri.getQueryParameter("back_button_position");
    String disableHistory = uri.getQueryParameter("disableHistory");
    String hideBar = uri.getQueryParameter("hide_bar");
    String hideNavBar = uri.getQueryParameter("hide_nav_bar");

    String title = uri.getQueryParameter("title");
    if (!StringUtils.isEmpty(title)) {
      intent.putExtra("title", title);
    }

    String statusBarColor = uri.getQueryParameter("status_bar_color");
    String statusBarBackground = uri.getQueryParameter("status_bar_background");
    String hideStatusBar = uri.getQueryParameter("hide_status_bar");

    if (!StringUtils.isEmpty(backButtonColor)) {
      intent.putExtra("back_button_color", backButtonColor);
    }
    if (!StringUtils.isEmpty(backButtonIcon)) {
      intent.putExtra("back_button_icon", backButtonIcon);
    }
    if (!StringUtils.isEmpty(backButtonPosition)) {
      intent.putExtra("back_button_position", backButtonPosition);
    }
    if (!StringUtils.isEmpty(statusBarColor)) {
      intent.putExtra("status_bar_color", statusBarColor);
    }
    if (!StringUtils.isEmpty(statusBarBackground)) {
      intent.putExtra("status_bar_background", statusBarBackground);
    }
    // Only a parsed value above 0 sets the extra; a non-numeric value counts as 0 and puts
    // nothing.
    if (!StringUtils.isEmpty(hideStatusBar)) {
      int status = 0;
      try {
        status = Integer.parseInt(hideStatusBar);
      } catch (NumberFormatException exception) {
        exception.printStackTrace();
      }
      if (status > 0) {
        intent.putExtra("hide_status_bar", true);
      }
    }
//     webview的history 不可用
    if (!StringUtils.isEmpty(disableHistory)) {
      int status = 0;
      try {
        status = Integer.parseInt(disableHistory);
      } catch (NumberFormatException exception) {
        exception.printStackTrace();
      }
      // Unlike hide_status_bar, this extra is always put once the parameter exists, false for 0 or
      // a non-number.
      intent.putExtra("back_button_disable_history", status > 0);
    }
//     隐藏bar
    if (!StringUtils.isEmpty(hideBar)) {
      int status = 0;
      try {
        status = Integer.parseInt(hideBar);
      } catch (NumberFormatException exception) {
        exception.printStackTrace();
      }
      intent.putExtra("key_hide_bar", status > 0);
    }
//     隐藏nav bar
    if (!StringUtils.isEmpty(hideNavBar)) {
      int status = 0;
      try {
        status = Integer.parseInt(hideNavBar);
      } catch (NumberFormatException exception) {
        exception.printStackTrace();
      }
      // hide_bar and hide_nav_bar write the same key, and this runs second, so
      // "hide_bar=1&hide_nav_bar=0" ends as false.
      intent.putExtra("key_hide_bar", status > 0);
    }

    // Transition type 3 is chosen for a down-arrow or close icon that sits at the top or has no
    // position.
    if (("down_arrow".equals(backButtonIcon) || "close".equals(backButtonIcon))
        && ("top_left".equals(backButtonPosition) || "top_right".equals(backButtonPosition)
        || StringUtils.isEmpty(backButtonPosition))) {
      intent.putExtra("activity_trans_type", 3);
    }
  }

  /**
   * Only for a local channel: each configured code maps to a style value, e.g. mBackButtonIcon 3
   * appends "back_button_icon=close"; 0 or unknown codes append nothing.
   */
  protected static Uri appendBrowserSchemaParameters(Uri uri) {
    BaseAppData appData = BaseAppData.inst();
    if (!appData.isLocalChannel()) {
      return uri;
    }
    Uri.Builder builder = uri.buildUpon();
    switch (appData.mBackButtonColor) {
      case 1:
        builder.appendQueryParameter("back_button_color", "black");
        break;
      case 2:
        builder.appendQueryParameter("back_button_color", "white");
        break;
    }
    switch (appData.mBackButtonIcon) {
      case 1:
        builder.appendQueryParameter("back_button_icon", "back_arrow");
        break;
      case 2:
        builder.appendQueryParameter("back_button_icon", "down_arrow");
        break;
      case 3:
        builder.appendQueryParameter("back_button_icon", "close");
        break;
    }
    switch (appData.mBackButtonPosition) {
      case 1:
        builder.appendQueryParameter("back_button_position", "top_left");
        break;
      case 2:
        builder.appendQueryParameter("back_button_position", "top_right");
        break;
      case 3:
        builder.appendQueryParameter("back_button_position", "bottom_left");
        break;
      case 4:
        builder.appendQueryParameter("back_button_position", "bottom_right");
        break;
    }
    switch (appData.mBackButtonHistory) {
      case 1:
        builder.appendQueryParameter("disableHistory", "1");
        break;
      case 2:
        builder.appendQueryParameter("disableHistory", "0");
        break;
    }
    return builder.build();
  }

  @Override
  public void finish() {
    // mIsOverrideAnimation is forced true only for the duration of super.finish and then put back
    // to its earlier value.
    boolean isOverride = mIsOverrideAnimation;
    mIsOverrideAnimation = true;
    super.finish();
    if (isOverride != mIsOverrideAnimation) {
      mIsOverrideAnimation = isOverride;
    }
  }

  public static String getSSUrlForNight(String url) {
    if (StringUtils.isEmpty(url)) return url;
    StringBuilder sb = new StringBuilder(url);
    if (url.indexOf('?') < 0) {
      sb.append("?");
    } else {
      sb.append("&");
    }

    sb.append("wenda_app_version");
    sb.append("=");
    sb.append(15);

    AppDownloadUtils.appendCommonParams(sb);

    return sb.toString();
  }
}
