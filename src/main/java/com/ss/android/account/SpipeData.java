/*
 * Keeps the signed-in user's account state for the whole process in one object: profile fields,
 * the session key and per-platform flags stored on shared AccountPlatform objects. init must run
 * before getInstance, and loadFromPreferences restores saved state once per instance. Request
 * threads are handed a WeakHandler bound to the main looper, and handleMsg turns the messages
 * posted to it into state changes, saves them with saveToPreferences and fans them out to
 * listeners, a registered ActionConfig and the message bus. The counters requestSeq,
 * lastRequestSeq and expireSeq, together with lastRequestTime, decide when refreshIfStale may
 * start another account request. It also builds endpoint URLs, maps action names to indexes, fills
 * share templates and shows the expiry and duplicate-login dialogs.
 */
package com.ss.android.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.prefs.EditorUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceRegistry;
import com.ss.android.ActionConfig;
import com.ss.android.account.request.AccountErrorListener;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.account.request.UserInfoThread;
import com.ss.android.account.request.UserUpdateThread;
import com.ss.android.account.activity.AuthActivity;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.bus.event.BundleEvent;
import com.ss.android.account.bus.event.LogoutFailEvent;
import com.ss.android.account.bus.event.LoginStatusEvent;
import com.ss.android.account.bus.event.StatusEvent;
import com.ss.android.account.model.AccountPlatform;
import com.ss.android.account.v2.AccountService;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.messagebus.BusProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so the handler field can route messages to handleMsg on the main
 * thread; no method here takes a lock, so direct calls run on whichever thread makes them.
 */
public class SpipeData implements WeakHandler.IHandler
{
	/**
	 * Set once by init and never replaced; getInstance throws until it is set.
	 */
	private static SpipeData instance;
	/**
	 * allPlatforms and allPlatformsAlias are the same array, and its entries are the
	 * AccountPlatform constants themselves, so flags written through any array here are seen
	 * through every other array and by any code reading those constants.
	 */
	private final AccountPlatform[] allPlatforms;
	private final AccountPlatform[] allPlatformsAlias;
	private boolean canBeFoundByPhone;
	/**
	 * Filled only by handleLoginError for code 111, and shown by showDuplicateLoginDialog in place
	 * of its default message.
	 */
	private String errorTip;
	private final AccountPlatform[] loginPlatforms;
	private final AccountPlatform[] platformsWithoutQzone;
	/**
	 * sharePlatforms is assigned the very array held by platformsWithoutQzone; its order fixes the
	 * positions that getPlatformFlag encodes.
	 */
	private final AccountPlatform[] sharePlatforms;

	/**
	 * Endpoint constants are built during class initialization by prefixing a path with one of two
	 * fixed hosts through toIsubUrl or toIbUrl.
	 */
	public static final String AUTH_LOGOUT_URL = toIsubUrl("/2/auth/logout/");
	public static final String BATCH_ACTION_URL = toIsubUrl("/user_data/batch_action/");
	public static final String BATCH_ITEM_ACTION_URL = toIsubUrl("/2/data/batch_item_action/");

	private final WeakContainer<AccountErrorListener> accountErrorListeners;
	private final WeakContainer<AccountRefreshListener> accountRefreshListeners;
	private boolean recommendAllowed;
	private String recommendHintMessage;
	private boolean verified;
	public boolean verifyStatus;
	public int displayOcrEntrance;

    private int gender;
	private boolean isMediaAccount;
	private String avatarUrl;

	private long pgcMediaId;
	private String pgcAvatarUrl;
	private String pgcName;

	public static final String APP_SHARE_URL = toIsubUrl("/2/data/v2/app_share/");
	public static final String BIND_URL = toIsubUrl("/passport/auth/bind/");
	public static final String BLOCK_CANCEL_URL = toIbUrl("/user/block/cancel/");
	public static final String BLOCK_CREATE_URL = toIbUrl("/user/block/create/");
	public static final String BLOCK_LIST_URL = toIbUrl("/user/block/list/");
	public static final String COMMENT_ACTION_URL = toIbUrl("/2/data/comment_action/");
	public static final String INVITE_URL = toIsubUrl("/2/relation/invite/");
	public static final String DELETE_COMMENT_URL = toIbUrl("/2/data/delete_comment/");
	public static final String FOLLOW_URL = toIsubUrl("/2/relation/follow/v2/");
	public static final String GET_COMMENTS_URL = toIbUrl("/2/data/v4/get_comments/");

	public static final String GET_NEW_COMMENTS_URL = toIbUrl("/2/data/v1/get_new_comments/");

	public static final String GET_ESSAY_COMMENTS_URL = toIsubUrl("/2/data/get_essay_comments/");

	public static final String ALL_COMMENTS_URL = toIbUrl("/2/article/v3/all_comments/");

	public static final String ITEM_ACTION_URL = toIsubUrl("/2/data/item_action/");
	public static final String LOGIN_CONTINUE_URL;
	public static final String LOGIN_URL = toIsubUrl("/passport/auth/login/");
	public static final String MODIFY_GENDER_URL = toIbUrl("/2/essay/zone/modify_gender/");
	public static final String POST_MESSAGE_V3_URL = toIbUrl("/2/data/v3/post_message/");
	public static final String POST_MESSAGE_URL = toIbUrl("/2/data/post_message/");
	public static final String RELATION_COUNTS_URL = toIsubUrl("/2/relation/counts/v2/");
	public static final String SHARE_MESSAGE_URL = toIsubUrl("/2/data/share_message/");
	public static final String SWITCH_BIND_URL = toIsubUrl("/passport/auth/switch_bind/");
	public static final String UNFOLLOW_URL = toIsubUrl("/2/relation/unfollow/");

	public static final String UPLOAD_PHOTO_URL = toIsubUrl("/2/user/upload_photo/");
	public static final String UPLOAD_IMAGE_URL = toIsubUrl("/2/user/upload_image/");
	public static final String USER_INFO_URL = toIsubUrl("/2/user/info/");
	public static final String USER_LOGOUT_URL = toIsubUrl("/2/user/logout/");
	public static final String USER_PROFILE_URL = toIsubUrl("/2/user/profile/v2/");
	public static final String USER_UPDATE_URL = toIsubUrl("/2/user/update/v2/");
	public static final String WAP_LOGIN_URL;

	/**
	 * Action names by position. Slot 0 and the null slots 14 and 16 are never valid:
	 * getPlatformName returns null for them and the static block leaves them out of
	 * PLATFORM_INDEXES. Indexes are positional, so inserting a name shifts every later index.
	 */
	private static final String[] PLATFORM_NAMES = { null, "digg", "bury", "download", "repin",
			"unrepin", "play", "share", "comment", "dislike", "undislike", "share_weixin",
			"share_wx_moments", "share_system", null, "share_qq", null, "share_qzone", "like",
			"unlike", "share_dingding", "multiunrepin" };
	/**
	 * Reverse lookup from action name to its position in PLATFORM_NAMES, filled once in the static
	 * block.
	 */
	private static final ConcurrentHashMap<String, Integer> PLATFORM_INDEXES;
	/**
	 * requestSeq counts account requests and resets. lastRequestSeq equals requestSeq while a
	 * request for the current sequence is pending and becomes -1 once a 1001 or 1002 result
	 * arrives. expireSeq catches up to requestSeq after a successful result, a session expiry or a
	 * local clear, which switches refreshIfStale from its short wait to its long one.
	 */
	private int requestSeq;
	private int lastRequestSeq;
	private int expireSeq;

	/**
	 * Start time of the last startAccountRequest call; refreshIfStale measures its waits from
	 * here.
	 */
	private long lastRequestTime;

	/**
	 * Platform whose expiry dialog is open; both dialog buttons read it and then reset it to null.
	 */
	private AccountPlatform expiredPlatform;
	final Context appContext;
	long lastActionTime;
	private boolean loggedIn;
	private String userName;
	private String screenName;
	private String description;
	private String verifiedContent;
	private int score;
	private long userId;
	private String sessionKey;

	/**
	 * Last time shouldShowWeiboExpired returned true; it survives restarts through
	 * saveToPreferences and loadFromPreferences.
	 */
	private long lastWeiboExpireShowTime;
	private String decoration;

    public int followingCount;
	public int followersCount;
	public int visitorsCount;
	public long mediaId;
	public String bgImgUrl;

	/**
	 * Guards loadFromPreferences so that stored values are read only once per instance.
	 */
	private boolean isLoaded;

	/**
	 * Bound to the main looper, so handleMsg runs on the main thread no matter which thread posts
	 * the message.
	 */
	protected final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);

  static
  {
  	// Static initializers run in textual order, so PLATFORM_NAMES is already filled here. Slot 0
  	// and empty names are skipped: "digg" maps to 1, "share_qq" to 15 and "share_qzone" to 17.
  	PLATFORM_INDEXES = new ConcurrentHashMap();
  	for (int i = 1; i < PLATFORM_NAMES.length; i++) {
			if (!StringUtils.isEmpty(PLATFORM_NAMES[i]))
				PLATFORM_INDEXES.put(PLATFORM_NAMES[i], Integer.valueOf(i));
		}

    	// These two finals are assigned here instead of at their declarations; both depend only on
    	// the static helper, so the order does not change the URLs.
    	WAP_LOGIN_URL = toIsubUrl("/passport/auth/wap_login/");

    	LOGIN_CONTINUE_URL = toIsubUrl("/2/auth/login_continue/");
  }

  private static String toIbUrl(String path) {
      return "https://ib.api.example" + path;
  }

  private static String toIsubUrl(String path)
  {
      return "https://isub.api.example" + path;
  }

  /**
   * Private, so the only instance comes from init. Storing the application context keeps the
   * singleton from holding on to the Context passed in, such as an Activity.
   */
  private SpipeData(Context context)
  {
    isLoaded = false;
    recommendAllowed = false;
    pgcMediaId = 0L;
    pgcAvatarUrl = "";
    pgcName = "";
    isMediaAccount = false;
    loggedIn = false;
    userName = "";
    screenName = "";
    description = "";
    score = 0;
    verifiedContent = "";
    userId = 0L;
    sessionKey = "";
    requestSeq = 0;
    lastRequestSeq = 0;
    expireSeq = 0;
    lastRequestTime = 0L;
    expiredPlatform = null;
    lastWeiboExpireShowTime = 0L;
    decoration = "";
    followingCount = 0;
    followersCount = 0;
    visitorsCount = 0;
    mediaId = 0L;
    bgImgUrl = "";
    verifyStatus = false;
    displayOcrEntrance = 0;
    accountRefreshListeners = new WeakContainer();
    accountErrorListeners = new WeakContainer();
    this.appContext = context.getApplicationContext();

    // allPlatforms has 11 entries with mobile first. The second array repeats the other 10 in the
    // same order, so sharePlatforms never contains mobile.
    allPlatforms = new AccountPlatform[] { AccountPlatform.mobile, AccountPlatform.qzoneSns, AccountPlatform.sinaWeibo, AccountPlatform.qqWeibo,
    AccountPlatform.renrenSns, AccountPlatform.kaixinSns, AccountPlatform.weixin, AccountPlatform.flyme, AccountPlatform.huawei, AccountPlatform.telecom, AccountPlatform.xiaomi};
    allPlatformsAlias = allPlatforms;

    platformsWithoutQzone = new AccountPlatform[] { AccountPlatform.qzoneSns, AccountPlatform.sinaWeibo, AccountPlatform.qqWeibo,
    AccountPlatform.renrenSns, AccountPlatform.kaixinSns, AccountPlatform.weixin, AccountPlatform.flyme, AccountPlatform.huawei, AccountPlatform.telecom, AccountPlatform.xiaomi};

    sharePlatforms = platformsWithoutQzone;
    loginPlatforms = new AccountPlatform[] { AccountPlatform.sinaWeibo, AccountPlatform.qqWeibo, AccountPlatform.renrenSns };
  }

  /**
   * Appends the URI-encoded platform as the only query parameter, then lets AppLog add its common
   * parameters to the same builder; a space in the platform is sent as %20.
   */
  public static String buildWapLoginUrl(String platform)
  {
    StringBuilder urlBuilder = new StringBuilder(WAP_LOGIN_URL);
    urlBuilder.append("?platform=");
    urlBuilder.append(Uri.encode(platform));
    AppLog.appendCommonParams(urlBuilder, false);
    return urlBuilder.toString();
  }

  /**
   * Same pattern as buildWapLoginUrl, with auth_token also encoded and unbind_exist fixed at 1.
   */
  public static String buildLoginContinueUrl(String platform,
      String authToken) {
      StringBuilder urlBuilder = new StringBuilder(LOGIN_CONTINUE_URL);
      urlBuilder.append("?platform=");
      urlBuilder.append(Uri.encode(platform));
      urlBuilder.append("&auth_token=");
      urlBuilder.append(Uri.encode(authToken));
      urlBuilder.append("&unbind_exist=1");
      AppLog.appendCommonParams(urlBuilder, false);
      return urlBuilder.toString();
  }

  /**
   * Unlike the other two builders, this one appends no AppLog common parameters.
   */
  public static String buildLogoutUrl(String platform) {
      StringBuilder urlBuilder = new StringBuilder(AUTH_LOGOUT_URL);
      urlBuilder.append("?platform=");
      urlBuilder.append(Uri.encode(platform));
      return urlBuilder.toString();
  }

  /**
   * Returns null for 0, for negative indexes, for 22 and above, and for the empty slots 14 and 16;
   * for example, 1 gives "digg".
   */
  public static String getPlatformName(int index) {
      if ((index <= 0) || (index >= PLATFORM_NAMES.length))
          return null;
      return PLATFORM_NAMES[index];
  }

  /**
   * Returns 0 for null or unknown names, an index getPlatformName treats as invalid. The range
   * check repeats getPlatformName's bounds, although the static block only stores indexes from 1
   * up to the array length.
   */
  public static int getPlatformIndex(String platformName) {
      int index=0;
      if (platformName == null) {
          index = 0;
      } else {
          Integer storedIndex = PLATFORM_INDEXES.get(platformName);
          if ((storedIndex == null) || (storedIndex.intValue() <= 0) || (storedIndex.intValue() >= PLATFORM_NAMES.length)) {
              index = 0;
          } else {
        	  return storedIndex.intValue();
          }
      }
      return index;
  }

  /**
   * Only the first call creates the instance; later calls keep it and ignore their Context. Must
   * run before getInstance, instance or showDuplicateLoginDialog.
   */
  public static void init(Context context) {
      if (instance == null)
          instance = new SpipeData(context);
      if (Logger.debug()) {
          Logger.d("Process", " SpipeData = " + instance.toString() + " pid = " + android.os.Process.myPid());
      }
  }

  /**
   * Throws IllegalStateException instead of returning null, so a missing init call fails at once.
   */
  public static SpipeData getInstance() {
      if (instance == null) {
          throw new IllegalStateException("SpipeData not inited");
      }
      return instance;
  }

  // The names other screens call these by: instance() is getInstance(), isLogin() is
  // isLoggedIn(), isAccountLogin() is hasBoundPlatform(), isPlatformBound(p) is containsPlatform(p).
  public static SpipeData instance() {
      return getInstance();
  }

  /**
   * Starts an account request when none is pending for the current sequence and enough time has
   * passed: 25000 ms (25 s) after a failed or not-yet-run request, and 1200000 ms (20 min) once
   * expireSeq has caught up. It is skipped on the two auth activities and when no network is
   * available.
   */
  public void refreshIfStale(Activity activity) {
      // Equal values mean a request for the current sequence is still pending, or
      // clearLocalSession has just set both to the same value.
      if (requestSeq == lastRequestSeq)
          return;
      long now = System.currentTimeMillis();
      // After loadFromPreferences, requestSeq is 1, lastRequestSeq 0, expireSeq 0 and
      // lastRequestTime 0, so the 25 s rule passes and a request with sequence 1 starts. A 1001
      // result then sets expireSeq to 1 and lastRequestSeq to -1, so the next refresh waits 20
      // min. A 1002 result leaves expireSeq at 0, so a retry is allowed after 25 s.
      if ((((requestSeq != expireSeq) && (now - lastRequestTime > 25000)) || ((requestSeq == expireSeq) && (now - lastRequestTime > 1200000)))
              && (!(activity instanceof AuthorizeActivity)) && (!(activity instanceof AuthActivity)) && (NetworkUtils.isNetworkAvailable(activity))) {
      	// Marks the sequence pending before the request starts, so repeated calls return early
      	// until a result arrives.
      	lastRequestSeq = requestSeq;
      	requestAccountState(activity, lastRequestSeq);
      }
  }

  /**
   * Both listener kinds are held in WeakContainer instances; notifyAccountRefresh and
   * notifyAccountError skip null entries while iterating.
   */
  public void addAccountRefreshListener(AccountRefreshListener listener) {
      this.accountRefreshListeners.add(listener);
  }

  public void removeAccountRefreshListener(AccountRefreshListener listener) {
      this.accountRefreshListeners.remove(listener);
  }

  public void addAccountErrorListener(AccountErrorListener listener) {
      this.accountErrorListeners.add(listener);
  }

  public void removeAccountErrorListener(AccountErrorListener listener) {
      this.accountErrorListeners.remove(listener);
  }

  public AccountPlatform[] getSharePlatforms() {
      return this.sharePlatforms;
  }

  /**
   * Returns 0 when no flag is requested, when the key is empty or when it is not in
   * sharePlatforms. Otherwise it returns the platform's position with bit 0x80 set: sinaWeibo at
   * position 1 gives 129 and qzoneSns at position 0 gives 128, so a valid result is never 0.
   */
  int getPlatformFlag(boolean flagRequested, String platform) {
      if ((!(flagRequested)) || (StringUtils.isEmpty(platform))) {
          return 0;
      }
      int i = -1;
      int j = 0;
      // Linear search by platformKey; the first match wins.
      int k = this.sharePlatforms.length;
      while (j < k) {
          if (this.sharePlatforms[j].platformKey.equals(platform)) {
              i = j;
              break;
          }
          j++;
      }
      int rst = 0;
      if (i >= 0) {
          // low four bits hold the platform index, 0x80 marks a valid index
          rst = (i & 0xF) | 128;
      }
      return rst;
  }

  /**
   * True only when the result code is not 0 (Activity.RESULT_CANCELED), the extras hold a callback
   * whose scheme starts with the expected prefix, and that callback's error_name query parameter
   * is connect_switch.
   */
  public boolean isConnectSwitchResult(int resultCode, Intent data) {
	    if (resultCode == 0)
	      return false;
	    if (data == null)
	      return false;
	    Bundle extras = data.getExtras();
	    if (extras == null)
	      return false;
	    if (!extras.containsKey("callback"))
	      return false;
	    String callback = extras.getString("callback");
	    // A null or unparsable callback throws inside this block, and the empty catch turns that
	    // into false.
	    try
	    {
	      Uri callbackUri = Uri.parse(callback);
	      String scheme = callbackUri.getScheme();
	      if ((scheme == null) || (!scheme.startsWith("snssdk")))
	        return false;
	      if ("connect_switch".equals(callbackUri.getQueryParameter("error_name")))
	        return true;
	    }
	    catch (Exception e)
	    {
	    }
	    return false;
	  }

  /**
   * Passes on the flag from getPlatformFlag; with flagRequested false the flag is 0, the same
   * value an unknown platform gives.
   */
  public void startPlatformAuth(Context context, String platform, boolean flagRequested)
  {
	startRequest(context, getPlatformFlag(flagRequested, platform));
  }

  /**
   * The shorter overloads fill authToken with null, isLinking with false and leave out the extra
   * bind params.
   */
  public void publishToPlatform(Context context, String platform, String accessToken, String expiresIn, String uid)
  {
	publishToPlatformWithFlag(context, platform, accessToken, expiresIn, uid, null, false);
  }

  public void publishToPlatformWithParams(Context context, String platform, String accessToken, String expiresIn, String uid, Map extraBindParams)
  {
	publishToPlatformFull(context, platform, accessToken, expiresIn, uid, null, false, extraBindParams);
  }

  public void publishToPlatformWithFlag(Context context, String platform, String accessToken, String expiresIn, String uid, String authToken, boolean isLinking)
  {
	publishToPlatformFull(context, platform, accessToken, expiresIn, uid, authToken, isLinking, null);
  }

  /**
   * Every publish variant ends here and always computes the platform flag, which is 0 when the key
   * is not in sharePlatforms. The thread gets the current requestSeq without incrementing it, so
   * refreshIfStale's bookkeeping is not touched.
   */
  public void publishToPlatformFull(Context context, String platform, String accessToken, String expiresIn, String uid, String authToken, boolean isLinking, Map extraBindParams)
  {
    int platformId = getPlatformFlag(true, platform);
    new UserInfoThread(context, this.handler, this.requestSeq, platform, accessToken, expiresIn, uid, platformId, authToken, isLinking, extraBindParams).start();
  }
  /**
   * Uses the UserInfoThread constructor that takes a code instead of token, expiry and uid; like
   * the publish variants, it reuses the current requestSeq.
   */
  public void shareToPlatform(Context context, String platform, String code) {
	    shareToPlatformWithToken(context, platform, code, null, false);
  }

  public void shareToPlatformWithToken(Context context, String platform, String code, String authToken, boolean isLinking) {
	    int platformId = getPlatformFlag(true, platform);
	    new UserInfoThread(context, this.handler, this.requestSeq, platform, code, platformId, authToken, isLinking).start();
  }

  /**
   * Increments requestSeq and marks it pending, so refreshIfStale stays idle until a result
   * arrives; the returned value is the sequence handed to the request.
   */
  int startRequest(Context context, int platformFlag)
  {
    this.lastActionTime = System.currentTimeMillis();
    this.requestSeq = (1 + this.requestSeq);
    this.lastRequestSeq = this.requestSeq;
    startAccountRequest(context, this.lastRequestSeq, platformFlag);
    return this.lastRequestSeq;
  }


/**
 * Reuses lastRequestSeq instead of opening a new sequence, so after a result has been handled the
 * request carries -1; requestSeq and the pending marker stay as they are.
 */
public void refreshSession(Context context)
{
    startAccountRequest(context, this.lastRequestSeq, 0);
}

/**
 * Reports synchronously to the error listeners, with 107 for an empty platform and 105 when logged
 * out, without starting a thread; otherwise it hands the platform and the handler to a
 * UserUpdateThread.
 */
public void unbindAccount(Context context, String platform)
{
    if (StringUtils.isEmpty(platform)) {
        notifyAccountError(false, 107, null);
        return;
    }

    if (!isLoggedIn()) {
        notifyAccountError(false, 105, null);
        return;
    }

    new UserUpdateThread(context, this.handler, platform, 0, 1).start();
}

/**
 * Non-silent logout: failures come back as a 1018 message and are posted as a LogoutFailEvent.
 */
public void logout()
{
    logoutAsync(false);
}

/**
 * Records the action time, then runs logoutSync on a high-priority AbsApiThread; the anonymous
 * class captures silent.
 */
private void logoutAsync(boolean silent) {
    lastActionTime = System.currentTimeMillis();

    new AbsApiThread("LogoutThread", IRequest.Priority.HIGH) {
        public void run() {
            SpipeData.this.logoutSync(silent);
        }
    }
    .start();
}

/**
 * Blocking, and run on the worker thread. Local state is not cleared here: success posts 1017 and
 * handleMsg clears the session on the main thread, while failure posts 1018 unless silent is set.
 */
void logoutSync(boolean silent) {
    int errorCode = 0;
    String desc = "";

    try {
        StringBuilder urlBuilder = new StringBuilder(USER_LOGOUT_URL);
        String response = NetworkUtils.executeGet(1024, urlBuilder.toString());

        if (!StringUtils.isEmpty(response)) {
            JSONObject resJson = new JSONObject(response);
            // getString throws when message is missing; the catch below turns that into an error
            // code through AccountCallbackProxy.
            if ("success".equals(resJson.getString("message"))) {
                this.handler.sendEmptyMessage(1017);
                return;
            }
            JSONObject dataJson = resJson.optJSONObject("data");
            if (dataJson != null) {
                errorCode = dataJson.optInt("error_code");
                desc = dataJson.optString("description");
            }
            else {
                // A reply without data and an empty reply both fall back to 18, which
                // showLogoutFailure shows with its default unknown-failure string.
                errorCode = 18;
            }
        } else {
            errorCode = 18;
        }
    }
    catch (Throwable t) {
        // Any failure, including a JSON parsing error, is turned into an error code by the proxy;
        // desc stays empty in that case.
        errorCode = AccountCallbackProxy.getInstance().getAccountErrorCode(this.appContext, t);
    }

    // In silent mode failures are dropped, while success is still posted above.
    if (!silent) {
        Message msg = this.handler.obtainMessage(1018);
        msg.arg1 = errorCode;
        msg.obj = desc;
        this.handler.sendMessage(msg);
    }
}

/**
 * Public path that clears the session and notifies; handleMsg uses it for 1017 after a successful
 * logout.
 */
public void clearSession()
{
    clearLocalSession(true);
}

/**
 * When already logged out, no field changes, but with notify set it still sends 1000, which
 * handleMsg turns into notifyAccountRefresh(true, 0) because arg1 is 0.
 */
void clearLocalSession(boolean notify) {
    if (this.loggedIn) {
        this.loggedIn = false;
        this.userId = 0L;
        this.sessionKey = "";

        AppLog.setUserId(this.userId);
        AppLog.setSessionKey(this.sessionKey);

        this.userName = "";
        this.gender = 0;
        this.screenName = "";
        this.verifiedContent = "";
        this.description = "";
        this.decoration = "";
        this.score = 0;
        this.verified = false;
        this.recommendAllowed = false;
        // Making all three counters equal makes refreshIfStale return early, so no account request
        // starts by itself after a clear; the next startRequest moves requestSeq ahead again.
        this.requestSeq += 1;
        this.lastRequestSeq = this.requestSeq;
        this.expireSeq = this.requestSeq;

        this.followingCount = 0;
        this.followersCount = 0;
        this.visitorsCount = 0;
        this.mediaId = 0;
        this.bgImgUrl = "";
        this.verifyStatus = false;
        this.displayOcrEntrance = 0;

        // Only sharePlatforms lose bindable; shared, loggedIn and authorized keep their values.
        // Because the published and selected lists both require bindable, the save below writes
        // them empty.
        AccountPlatform[] platforms = this.sharePlatforms;
        int length = platforms.length;
        for (int i = 0; i < length; ++i) {
            platforms[i].bindable = false;
        }

        saveToPreferences(this.appContext);
    }

    if (notify)
        this.handler.sendEmptyMessage(1000);
}

/**
 * Used by refreshIfStale, with flag 0 and the caller's sequence.
 */
private void requestAccountState(Context context, int requestCode)
{
    startAccountRequest(context, requestCode, 0);
}

/**
 * Every account request stamps lastRequestTime here; refreshIfStale's 25 s and 20 min windows are
 * measured from it.
 */
private void startAccountRequest(Context context, int requestCode, int flag)
{
    this.lastRequestTime = System.currentTimeMillis();
    new UserInfoThread(context, this.handler, requestCode, flag).start();
}

/**
 * Runs on the main looper; codes with no case are ignored.
 */
@Override
public void handleMsg(Message msg)
{
    String errStr = null;
    switch (msg.what) {
    // A positive arg1 is treated as a failure and passed on as the message resource. 0, as sent by
    // clearLocalSession through sendEmptyMessage, means success without a message.
    case 1000:
        if (msg.arg1 > 0) {
            notifyAccountRefresh(false, msg.arg1);
        }
        else
        {
            notifyAccountRefresh(true, 0);
        }
        break;

    // Result of an account request. Catching expireSeq up selects refreshIfStale's 20 min wait,
    // and -1 releases the pending marker, before handleUserInfo merges the data.
    case 1001:
        this.expireSeq = this.requestSeq;
        this.lastRequestSeq = -1;
        handleUserInfo(msg);
        break;
    // A failed request releases the pending marker but leaves expireSeq as it is, so
    // refreshIfStale may retry after 25 s; handleLoginError still moves expireSeq for code 105.
    case 1002:
        this.lastRequestSeq = -1;
        handleLoginError(msg);
        break;
    // A String payload replaces both userName and screenName, and in either case the error
    // listeners get a success call with code 0. Nothing is saved here.
    case 1007:
        if (msg.obj instanceof String) {
            this.userName = (String) msg.obj;
            this.screenName = this.userName;
        }
        notifyAccountError(true, 0, null);
        break;
    // Failure: arg1 is the error code, and a String payload, if any, is the message.
    case 1008:
        if ((msg.obj instanceof String))
            errStr = (String)msg.obj;
        notifyAccountError(false, msg.arg1, errStr);
        break;
    // Logout succeeded: clear local state, which also queues a 1000 refresh, then post
    // LoginStatusEvent.
    case 1017:
        clearSession();
        BusProvider.post(new LoginStatusEvent());
        break;
    case 1018:
        showLogoutFailure(msg);
        break;
    }
}

/**
 * Maps the logout error code to a string resource. For 1037 the server description carried in
 * msg.obj is used instead, and a code with no case, such as 18, gets the unknown-failure text. The
 * result is posted to the bus as a LogoutFailEvent.
 */
void showLogoutFailure(Message msg) {
    int msgId = 0;
    switch (msg.arg1)
    {
    case 12:
        msgId = R.string.ss_logout_fail_no_connection;
        break;
    case 14:
        msgId = R.string.ss_logout_fail_network_timeout;
        break;
    case 15:
        msgId = R.string.ss_logout_fail_network_error;
        break;
    case 1037:
        msgId = 0;
        break;
    default:
    	msgId = R.string.ss_logout_fail_unknown;
    }
    LogoutFailEvent event = new LogoutFailEvent();
    event.success = false;
    event.errorCode = msg.arg1;
    if (msgId != 0)
        event.errorMsg = this.appContext.getResources().getString(msgId);
    else
        event.errorMsg = ((String)msg.obj);

    BusProvider.post(event);
}

/**
 * Merges a UserInfo2 payload field by field and sets statusChanged on each difference; only then
 * are the state saved and notifyAccountRefresh called. A payload with userId 0 or less logs out a
 * logged-in user, and any other payload type is ignored.
 */
public void handleUserInfo(Message msg) {
    this.lastActionTime = System.currentTimeMillis();
    boolean statusChanged = false;
    boolean activeUser = false;
    boolean successful = false;

    int messageRes = R.string.ss_states_fail_unknown;

    if ((msg.obj instanceof UserInfoThread.UserInfo2)) {
        UserInfoThread.UserInfo2 info = (UserInfoThread.UserInfo2)msg.obj;
        if (info.userId > 0L) {
            // activeUser records whether the user was already logged in; below, it decides whether
            // the per-platform shared and loggedIn flags are reset and filled again.
            activeUser = this.loggedIn;
            if (!activeUser) {
                this.loggedIn = true;
                // CookieSyncManager.getInstance throws when the manager was never created; the
                // failure is ignored so the login state still updates.
                try {
                    CookieSyncManager.getInstance().sync();
                }
                catch (Throwable t)
                {
                }

                statusChanged = true;
            }

            if (this.userId != info.userId) {
                this.userId = info.userId;
                // AppLog is told about user id and session key changes as they are applied.
                AppLog.setUserId(this.userId);
                statusChanged = true;
            }

            if (!StringUtils.equal(this.userName, info.name)) {
                this.userName = info.name;
                statusChanged = true;
            }

            if (!StringUtils.equal(this.screenName, info.screenName)) {
                this.screenName = info.screenName;
                statusChanged = true;
            }

            if (!StringUtils.equal(this.verifiedContent, info.verifiedContent)) {
                this.verifiedContent = info.verifiedContent;
                statusChanged = true;
            }

            if (this.gender != info.gender) {
                this.gender = info.gender;
                statusChanged = true;
            }

            if (!StringUtils.equal(this.description, info.description)) {
                this.description = info.description;
                statusChanged = true;
            }

            if (!StringUtils.equal(this.avatarUrl, info.avatarUrl)) {
                this.avatarUrl = info.avatarUrl;
                statusChanged = true;
            }

            if (this.verified != info.isVerified) {
                this.verified = info.isVerified;
                statusChanged = true;
            }

            if (!StringUtils.equal(this.pgcAvatarUrl, info.mediaAvatarUrl)) {
                this.pgcAvatarUrl = info.mediaAvatarUrl;
                statusChanged = true;
            }

            if (!StringUtils.equal(this.pgcName, info.mediaName)) {
                this.pgcName = info.mediaName;
                statusChanged = true;
            }

            if (this.pgcMediaId != info.mediaAccountId) {
                this.pgcMediaId = info.mediaAccountId;
                statusChanged = true;
            }

            if (this.canBeFoundByPhone != info.canBeFoundByPhone) {
                this.canBeFoundByPhone = info.canBeFoundByPhone;
                statusChanged = true;
            }

            if (this.recommendAllowed != info.isRecommendAllowed) {
                this.recommendAllowed = info.isRecommendAllowed;
                statusChanged = true;
            }

            if (!StringUtils.equal(this.recommendHintMessage, info.recommendHintMessage))
            {
                this.recommendHintMessage = info.recommendHintMessage;
                statusChanged = true;
            }

            if (!StringUtils.equal(this.sessionKey, info.sessionKey)) {
                this.sessionKey = info.sessionKey;
                AppLog.setSessionKey(this.sessionKey);
                statusChanged = true;
            }

            if (!this.decoration.equals(info.userDecoration)) {
                this.decoration = info.userDecoration;
                statusChanged = true;
            }

            if (this.mediaId != info.mediaId) {
                this.mediaId = info.mediaId;
                statusChanged = true;
            }

            // Only a change between empty and non-empty, or between two different non-empty URLs,
            // counts, so null versus "" is no change: bgImgUrl "" with a null reply stays "",
            // while "a" with a null reply becomes null.
            if (((!(TextUtils.isEmpty(this.bgImgUrl))) && (!TextUtils.isEmpty(info.bgImageUrl)) &&
            (!this.bgImgUrl.equals(info.bgImageUrl))) ||
            ((TextUtils.isEmpty(this.bgImgUrl)) && (!TextUtils.isEmpty(info.bgImageUrl)))
            || ((!TextUtils.isEmpty(this.bgImgUrl)) && (TextUtils.isEmpty(info.bgImageUrl))))
            {
                this.bgImgUrl = info.bgImageUrl;
                statusChanged = true;
            }

            if (this.displayOcrEntrance != info.displayOcrEntrance) {
                this.displayOcrEntrance = info.displayOcrEntrance;
                statusChanged = true;
            }

            // isMediaAccount is overwritten without setting statusChanged, so a difference here
            // alone does not cause a save.
            this.isMediaAccount = info.isGenerated;

            // Walks allPlatforms, mobile included. For a user who was not logged in before,
            // earlier shared and loggedIn flags, such as those restored from preferences, are
            // cleared first.
            AccountPlatform[] platforms = this.allPlatforms;
            int i = platforms.length;
            for (int m = 0; m < i; ++m) {
                AccountPlatform platform = platforms[m];
                platform.bindable = false;
                if ((!(activeUser)) && ((platform.shared) || (platform.loggedIn))) {
                    statusChanged = true;
                    platform.shared = false;
                    platform.loggedIn = false;
                }

                AccountPlatform infoPlatform = info.platforms.get(platform.platformKey);
                if (infoPlatform != null) {
                    // bindable was cleared a few lines above, so every platform listed in the
                    // reply sets statusChanged; a reply that lists any platform therefore always
                    // saves and notifies.
                    if (platform.bindable != true) {
                        platform.bindable = true;
                        statusChanged = true;
                    }
                    platform.createTime = infoPlatform.createTime;
                    platform.updateTime = infoPlatform.updateTime;
                    platform.accessToken = infoPlatform.accessToken;
                    platform.openId = infoPlatform.openId;
                    platform.displayName = infoPlatform.displayName;

                    // On a fresh login every listed platform is turned on for sharing and login,
                    // except qzone_sns, which stays off. For a user who was already logged in,
                    // these flags keep their current values.
                    if (!activeUser) {
                        if ((!(platform.shared)) || (!(platform.loggedIn)))
                            statusChanged = true;
                        if(!"qzone_sns".equals(platform.platformKey))
						{
	                       platform.shared = true;
	                       platform.loggedIn = true;
                        }
                    }

                    // showExpiredDialog treats an expireTime of -1 as due, so a listed platform
                    // stays eligible for the expiry dialog until its Cancel button stamps the
                    // current time.
                    platform.expireTime = -1L;
                }
            }

            // On success the message resource comes from arg1 of the 1001 message.
            messageRes = msg.arg1;
            this.loggedIn = true;
            successful = true;
        }
        else if (this.loggedIn) {
            // userId 0 or less while logged in wipes the profile fields and counters; platform
            // flags, the pgc fields and AppLog are left untouched in this branch.
            this.loggedIn = false;
            this.userId = 0L;

            this.userName = "";
            this.gender = 0;
            this.screenName = "";
            this.verifiedContent = "";
            this.avatarUrl = "";
            this.description = "";
            this.decoration = "";
            this.score = 0;
            this.verified = false;
            this.recommendAllowed = false;
            this.sessionKey = "";

            this.followingCount = 0;
            this.followersCount = 0;
            this.visitorsCount = 0;
            this.mediaId = 0L;
            this.bgImgUrl = "";
            this.verifyStatus = false;
            this.displayOcrEntrance = 0;
            statusChanged = true;
        }
    }

    if (statusChanged) {
        saveToPreferences(this.appContext);
        notifyAccountRefresh(successful, messageRes);
    }
}

/**
 * Fan-out order: AccountCallbackProxy, then ActionConfig if one is registered, then each refresh
 * listener, then a StatusEvent on the bus. It runs on the caller's thread, which is the main
 * thread when reached from handleMsg.
 */
public void notifyAccountRefresh(boolean success, int messageRes)
{
    AccountCallbackProxy.getInstance().onAuthResult(success, messageRes);

    ActionConfig actionConfig = ServiceRegistry.getService(ActionConfig.class);
    if (actionConfig != null) {
        actionConfig.onAccountRefresh();
    }
    for (AccountRefreshListener refreshListener : this.accountRefreshListeners) {
        if (refreshListener != null) {
            refreshListener.onAccountRefresh(success, messageRes);
        }
    }

    StatusEvent event = new StatusEvent();
    event.success = success;

    // messageRes is read as a string resource id. A failed lookup leaves errorMsg unset, but the event
    // is still posted.
    if (messageRes > 0)
        try {
            event.message = this.appContext.getResources().getString(messageRes);
        }
        catch (Exception e) {
        }

    BusProvider.post(event);
}

/**
 * Only the error listeners are told: there is no bus event and no proxy call. Message 1007 uses
 * success true to report a user name change.
 */
public void notifyAccountError(boolean success, int errorCode, String errorMsg)
{
    for (AccountErrorListener errorListener : this.accountErrorListeners) {
        if (errorListener != null) {
            errorListener.onAccountError(success, errorCode, errorMsg);
        }
    }
}

/**
 * Maps the error code in arg1 to a status string and reports failure; a code with no case, such as
 * 20, uses the unknown-failure string.
 */
protected void handleLoginError(Message msg)
{
    int messageRes = R.string.ss_states_fail_unknown;
    int errorCode = msg.arg1;
    Bundle bundle = msg.getData();
    switch (errorCode)
    {
    case 14:
        messageRes = R.string.ss_states_fail_network_timeout;
        break;
    case 15:
        messageRes = R.string.ss_states_fail_network_error;
        break;
    case 18:
        messageRes = R.string.ss_states_fail_unknown;
        break;
    // Session expired: expireSeq moves so refreshIfStale waits 20 min, and local state is cleared
    // without the 1000 message, because notifyAccountRefresh below already reports the failure.
    case 105:
        this.expireSeq = this.requestSeq;
        messageRes = R.string.ss_states_fail_session_expire;
        clearLocalSession(false);
        break;
    case 12:
        messageRes = R.string.ss_states_fail_no_connection;
        break;
    // Stores the tip for showDuplicateLoginDialog and posts the bundle on the bus; no refresh
    // callback is made for this code.
    case 111:
        if (bundle != null)
            this.errorTip = bundle.getString("bundle_error_tip");
        BusProvider.post(new BundleEvent(bundle));
        return;
    }

    notifyAccountRefresh(false, messageRes);
}

/**
 * True only when logged in and an allPlatforms entry with this key is bindable. bindable is set
 * only from a user-info reply, so right after loadFromPreferences this returns false for every
 * key.
 */
public boolean containsPlatform(String platform) {
	if ((!this.loggedIn) || (StringUtils.isEmpty(platform)))
		return false;

	AccountPlatform[] platforms = this.allPlatforms;
	int i = platforms.length;
	for (int j = 0; ; ++j)
	{
		if (j >= i)
			return false;
		AccountPlatform candidate = platforms[j];
		if ((candidate.bindable) && (candidate.platformKey.equals(platform)))
			return true;
	}
}

/**
 * Same test over sharePlatforms without a key, so a bound mobile entry, which exists only in
 * allPlatforms, does not count.
 */
public boolean hasBoundPlatform() {
	if (!this.loggedIn)
		return false;

	AccountPlatform[] platforms = this.sharePlatforms;
	int i = platforms.length;
	for (int j = 0; ; ++j)
	{
		if (j >= i)
			return false;

		if (platforms[j].bindable)
			return true;
	}
}

/**
 * Checks only that the key belongs to one of the sharePlatforms, ignoring login and bind state; a
 * null key gives false.
 */
public boolean isPlatformAvailable(String platformKey)
{
	AccountPlatform[] platforms = this.sharePlatforms;
	int i = platforms.length;
	for (int j = 0; ; ++j)
	{
		if (j >= i)
			return false;

		if (platforms[j].platformKey.equals(platformKey))
			return true;
	}
}

/**
 * Changes only the in-memory flag; nothing is saved or notified until saveToPreferences runs.
 */
public void setLoggedIn(boolean loggedIn)
{
	this.loggedIn = loggedIn;
}

public boolean isLoggedIn()
{
	return this.loggedIn;
}

public boolean isLogin()
{
	return isLoggedIn();
}

public boolean isAccountLogin()
{
	return hasBoundPlatform();
}

public boolean isPlatformBound(String platform)
{
	return containsPlatform(platform);
}

public String getAvatarUrl()
{
    return this.avatarUrl;
}

public void setAvatarUrl(String avatarUrl) {
	this.avatarUrl = avatarUrl;
}

public String getUserName()
{
	return this.userName;
}

public void setUserName(String name) {
      this.userName = name;
}

public int getGender()
{
	return this.gender;
}

public String getScreenName()
{
	return this.screenName;
}

public void setScreenName(String name) {
      this.screenName = name;
}

public String getVerifiedContent()
{
	return this.verifiedContent;
}

public void setDescription(String description) {
     this.description = description;
}

public String getDescription()
{
	return this.description;
}

public long getUserId()
{
	return this.userId;
}

public String getErrorTip()
{
	return this.errorTip;
}

public boolean isVerified()
{
	return this.verified;
}

public long getMediaId()
{
	return this.mediaId;
}

/**
 * The configured period is in days and is scaled to milliseconds: 7 days gives 604800000 ms. A
 * true result also stamps the current time, so later calls return false until another full period
 * passes; the stamp survives a restart only after saveToPreferences.
 */
public boolean shouldShowWeiboExpired()
{
    boolean res = System.currentTimeMillis() - this.lastWeiboExpireShowTime > ExpiredPeriodConfig.getInstance().getExpiredPeriod() * 24 * 60 * 60 * 1000;
    if (res) {
    	this.lastWeiboExpireShowTime = System.currentTimeMillis();
    }

    return res;
}

/**
 * Reads a preferences file other than the one this class saves to; any non-zero value counts as
 * shown.
 */
public boolean isFollowDialogShowed()
{
	return this.appContext.getSharedPreferences("main_app_settings", Context.MODE_PRIVATE).getInt("is_follow_dialog_showed", 0) != 0;
}

public String getDecoration()
{
	return this.decoration;
}

public void setVerifyStatus(boolean status)
{
	this.verifyStatus = status;
}

/**
 * Restores state from the com.ss.spipe_setting file; a later call returns at once, even with a
 * different Context.
 */
public void loadFromPreferences(Context context)
{
  if (this.isLoaded) {
      return;
  }

  this.isLoaded = true;
  SharedPreferences prefs = context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE);

  this.loggedIn = prefs.getBoolean("is_login", false);
  this.userId = prefs.getLong("user_id", 0L);
  this.sessionKey = prefs.getString("session_key", "");
  this.userName = prefs.getString("user_name", "");
  this.gender = prefs.getInt("user_gender", 0);
  this.screenName = prefs.getString("screen_name", "");
  this.verifiedContent = prefs.getString("verified_content", "");
  this.verified = prefs.getBoolean("user_verified", false);
  this.avatarUrl = prefs.getString("avatar_url", "");
  this.description = prefs.getString("user_description", "");
  this.decoration = prefs.getString("user_decoration", "");
  this.score = prefs.getInt("user_score", 0);

  this.recommendAllowed = prefs.getBoolean("is_recommend_allowed", false);
  this.recommendHintMessage = prefs.getString("recommend_hint_message", "");
  this.lastWeiboExpireShowTime = prefs.getLong("last_show_weibo_expired_time", 0L);
  this.canBeFoundByPhone = prefs.getBoolean("can_be_found_by_phone", true);
  this.followingCount = prefs.getInt("following_count", 0);
  this.followersCount = prefs.getInt("followers_count", 0);
  this.visitorsCount = prefs.getInt("visitors_count", 0);
  this.mediaId = prefs.getLong("media_id", 0L);
  this.bgImgUrl = prefs.getString("bg_img_url", "");
  this.verifyStatus = prefs.getBoolean("verify_status", false);
  this.displayOcrEntrance = prefs.getInt("display_ocr_entrance", 0);

  // Repairs inconsistent saved pairs: logged in without an id becomes logged out, and an id
  // without a login is dropped.
  if ((this.loggedIn) && (this.userId <= 0L)) {
      this.loggedIn = false;
      this.userId = 0L;
  }
  else if ((!(this.loggedIn)) && (this.userId > 0L)) {
      this.userId = 0L;
  }

  // Moving requestSeq past lastRequestSeq lets the first refreshIfStale call start an account
  // request.
  this.requestSeq += 1;
  try {
      AccountPlatform[] platforms = null;

      HashMap platformKeys = new HashMap();
      // platforms and publish_selected_platforms are comma lists of platform keys that set shared
      // and loggedIn; expire_platforms is a JSON object mapping each key to its expiry time.
      String publishedPlatforms = prefs.getString("platforms", null);
      String selectedPlatforms = prefs.getString("publish_selected_platforms", null);
      String expirePlatforms = prefs.getString("expire_platforms", null);
      JSONObject expireTimes = null;
      // A malformed expire_platforms value throws here and skips both lists below, since they
      // share one try block.
      if (!StringUtils.isEmpty(expirePlatforms)) {
          expireTimes = new JSONObject(expirePlatforms);
      }
      else {
          expireTimes = new JSONObject();
      }

      if (!StringUtils.isEmpty(publishedPlatforms)) {
          String[] keys = publishedPlatforms.split(",");
          if ((keys != null) && (keys.length > 0)) {
              for (String key : keys) {
                  platformKeys.put(key, key);
              }

              platforms = this.sharePlatforms;
              for (AccountPlatform platform : platforms) {
                  if (platformKeys.containsKey(platform.platformKey)) {
                      platform.shared = true;
                  }
                  // Keys missing from the JSON keep their current expireTime, and a value that is
                  // not a number falls back to -1.
                  if (!expireTimes.isNull(platform.platformKey))
                      platform.expireTime = expireTimes.optLong(platform.platformKey, -1L);
              }
          }
      }
      // The same map is reused for the second list, so it is emptied first.
      platformKeys.clear();

      if (!StringUtils.isEmpty(selectedPlatforms)) {
          String[] keys = selectedPlatforms.split(",");
          if ((keys != null) && (keys.length > 0)) {
              for (String key : keys) {
                  platformKeys.put(key, key);
              }

              platforms = this.sharePlatforms;
              for (AccountPlatform platform : platforms) {
                  if (platformKeys.containsKey(platform.platformKey))
                      platform.loggedIn = true;
              }
          }
      }
  }
  catch (Exception e)
  {
    Logger.d("snssdk", "load selection exception: " + e);
  }

  // Loaded in its own try block, so a bad value above does not stop the authorized flags from
  // loading.
  try {
      AccountPlatform[] platforms = null;
      HashMap showedKeys = new HashMap();
      String showedPlatforms = prefs.getString("showed_platforms", null);

      if (!StringUtils.isEmpty(showedPlatforms)) {
    	  String[] keys = showedPlatforms.split(",");
          if ((keys != null) && (keys.length > 0)) {
              for (String key : keys) {
                  showedKeys.put(key, null);
              }

              platforms = this.sharePlatforms;
              for (AccountPlatform platform : platforms) {
                  if (showedKeys.containsKey(platform.platformKey))
                      platform.authorized = true;
              }
          }
      }
  }
  catch (Exception e)
  {
    Logger.d("snssdk", "load showed platform exception: " + e);
  }


  // Each platform's bindable is reset because it is never saved and comes back only from a
  // user-info reply. When the loop ends, the method moves any leftover session into a cookie and
  // returns.
  AccountPlatform[] platforms = this.allPlatforms;
  int i = platforms.length;
  for (int m = 0; ; ++m)
  {
    if (m >= i) {
      String session = prefs.getString("session", null);
      Logger.d("snssdk", "loadSession: " + !StringUtils.isEmpty(session));
      // A leftover session value becomes a sessionid cookie on the API domain that expires
      // 2592000000 ms (30 days) from now with Max-Age 2591999 s; the key is then removed, so this
      // runs only once.
      if (!StringUtils.isEmpty(session)) {
        CookieManager cookieManager = CookieManager.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long currentTimeMillis = System.currentTimeMillis();
        String cookie = "sessionid=" + session + "; Domain=.api.example; expires=" + format.format(new Date(currentTimeMillis + 2592000000L)) + "; Max-Age=2591999; Path=/";

        cookieManager.setCookie("https://i.api.example/", cookie);

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("session");
        EditorUtils.apply(editor);
      }

      // AppLog gets the restored id and key only for a logged-in user, since the repair above
      // leaves userId at 0 otherwise.
      if (this.userId > 0L) {
          AppLog.setUserId(this.userId);
          AppLog.setSessionKey(this.sessionKey);
      }

      return;
    }

    AccountPlatform platform = platforms[m];
    platform.bindable = false;
  }
}

/**
 * Writes the whole state to com.ss.spipe_setting through one editor. The platform lists are
 * rebuilt from sharePlatforms: published needs bindable and shared, selected needs bindable and
 * loggedIn, and showed needs only authorized.
 */
public void saveToPreferences(Context context)
{
    StringBuilder builder = new StringBuilder();
    boolean first = true;
    AccountPlatform[] platforms = this.sharePlatforms;
    int i = platforms.length;
    for (int k = 0; k < i; ++k) {
        AccountPlatform platform = platforms[k];
        // If only the first and third platforms are bindable and shared, the list is their two
        // keys joined by one comma; if none are, it is the empty string.
        if ((!(platform.bindable)) || (!(platform.shared))) {
            continue;
        }
        if (first == true) {
            first = false;
        } else {
            builder.append(",");
        }

        builder.append(platform.platformKey);
    }

    String publishedPlatforms = builder.toString();

    builder.setLength(0);
    first = true;
    platforms = this.sharePlatforms;
    i = platforms.length;
    for (int k = 0; k < i; ++k) {
        AccountPlatform platform = platforms[k];
        if ((!(platform.bindable)) || (!(platform.loggedIn)))
            continue;
        if (first == true) {
            first = false;
        } else {
            builder.append(",");
        }

        builder.append(platform.platformKey);
    }

    String selectedPlatforms = builder.toString();

    builder.setLength(0);
    first = true;
    platforms = this.sharePlatforms;
    i = platforms.length;
    for (int k = 0; k < i; ++k) {
        AccountPlatform platform = platforms[k];

        if (!(platform.authorized))
            continue;
        if (first == true) {
            first = false;
        } else {
            builder.append(",");
        }

        builder.append(platform.platformKey);
    }

    String showedPlatforms = builder.toString();

    // Only positive expiry times are written, so -1 and 0 are dropped, and on load such a platform
    // keeps whatever expireTime it already has.
    JSONObject expireTimes = new JSONObject();
    platforms = this.sharePlatforms;
    i = platforms.length;
    for (int k = 0; k < i; ++k) {
        AccountPlatform platform = platforms[k];
        if (platform.expireTime <= 0L)
            continue;
        try {
            expireTimes.put(platform.platformKey, platform.expireTime);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    SharedPreferences.Editor editor = context.getSharedPreferences("com.ss.spipe_setting", Context.MODE_PRIVATE).edit();
    editor.putString("platforms", publishedPlatforms);
    editor.putString("publish_selected_platforms", selectedPlatforms);
    editor.putString("expire_platforms", expireTimes.toString());
    editor.putString("showed_platforms", showedPlatforms);

    // Removes the legacy session value, the same key loadFromPreferences moves into a cookie.
    editor.remove("session");

    editor.putBoolean("is_login", this.loggedIn);
    editor.putLong("user_id", this.userId);
    editor.putString("session_key", this.sessionKey);
    editor.putString("user_name", this.userName);
    editor.putString("verified_content", this.verifiedContent);
    editor.putInt("user_gender", this.gender);
    editor.putString("screen_name", this.screenName);
    editor.putBoolean("user_verified", this.verified);
    editor.putString("avatar_url", this.avatarUrl);
    editor.putString("user_description", this.description);
    editor.putString("user_decoration", this.decoration);

    editor.putInt("user_score", this.score);
    editor.putLong("pgc_mediaid", this.pgcMediaId);
    editor.putString("pgc_avatar_url", this.pgcAvatarUrl);
    editor.putString("pgc_name", this.pgcName);

    editor.putBoolean("is_recommend_allowed", this.recommendAllowed);
    editor.putString("recommend_hint_message", this.recommendHintMessage);
    editor.putLong("last_show_weibo_expired_time", this.lastWeiboExpireShowTime);
    editor.putBoolean("can_be_found_by_phone", this.canBeFoundByPhone);
    editor.putInt("following_count", this.followingCount);
    editor.putInt("followers_count", this.followersCount);
    editor.putInt("visitors_count", this.visitorsCount);
    editor.putLong("media_id", this.mediaId);
    editor.putString("bg_img_url", this.bgImgUrl);
    editor.putBoolean("verify_status", this.verifyStatus);
    editor.putInt("display_ocr_entrance", this.displayOcrEntrance);
    EditorUtils.apply(editor);
}

/**
 * Shows at most one dialog: for the first platform, in sharePlatforms order, that appears in the
 * comma list and is due. It then returns.
 */
public void showExpiredDialog(String authedPlatforms, Context context)
{
	if (StringUtils.isEmpty(authedPlatforms) || context == null)
		return;

	String[] platformKeys = authedPlatforms.split(",");
	if (platformKeys == null)
		return;

    for (AccountPlatform candidate : this.sharePlatforms) {
        boolean shouldShow = false;
        for (String key : platformKeys) {
            if (candidate.platformKey.equals(key)) {
                // The sina_weibo key follows the period throttle of shouldShowWeiboExpired; other
                // keys are due when expireTime is -1 or older than 1296000000 ms (15 days).
                if ("sina_weibo".equals(candidate.platformKey)) {
                    if (shouldShowWeiboExpired()) {
                        this.expiredPlatform = candidate;
                        shouldShow = true;
                    }
                }
                else if ((candidate.expireTime == -1L) || (System.currentTimeMillis() - candidate.expireTime > 1296000000L)) {
                    this.expiredPlatform = candidate;
                    shouldShow = true;
                }
                if (shouldShow) {
                    break;
                }
            }
        }
        // expiredPlatform stays set while the dialog is open; both buttons read it and reset it to
        // null.
        if (shouldShow && (this.appContext != null)) {
            String platform = this.appContext.getString(candidate.nameRes);

            AlertDialog.Builder builder = AccountCallbackProxy.getInstance().createDialogBuilder(context);
            builder.setPositiveButton(R.string.expire_platform_dlg_ok,
                    new DialogInterface.OnClickListener()
            {
                // OK dismisses the dialog and starts AuthorizeActivity for the platform key from
                // the caller's Context.
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();
                    if (expiredPlatform != null) {
                        Intent intent = new Intent(appContext, AuthorizeActivity.class);
                        intent.putExtra("platform", expiredPlatform.platformKey);
                        context.startActivity(intent);
                    }
                    expiredPlatform = null;
                }
            });
            builder.setNegativeButton(R.string.expire_platform_dlg_cancel,
                    new DialogInterface.OnClickListener()
            {
                // Cancel stamps the current time as expireTime, so a non-Weibo platform is not due
                // again for 15 days; the stamp reaches preferences only with the next
                // saveToPreferences.
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    if (expiredPlatform != null) {
                        expiredPlatform.expireTime = System.currentTimeMillis();
                    }
                    expiredPlatform = null;
                }
            });
            builder.setMessage(String.format(context.getString(R.string.expire_platform_dlg_content), new Object[] { platform }));

            // A failure in show() is swallowed; either way the method ends after the first due
            // platform.
            try {
                builder.show();
                return;
            }
            catch (Exception e)
            {
                return;
            }
        }
    }
}

  /**
   * Static, but it reads errorTip through getInstance, so init must have run. The message is the
   * tip stored by handleLoginError for code 111 when it is non-empty, otherwise the default
   * bind-failure string; showing the dialog and pressing each button each log an event.
   */
  public static void showDuplicateLoginDialog(final Activity activity, final boolean reportProblem) {
      if (activity == null) {
          return;
      }

      AlertDialog.Builder builder = AccountCallbackProxy.getInstance().createDialogBuilder(activity);
      builder.setTitle(R.string.tip);
      if (!StringUtils.isEmpty(getInstance().getErrorTip()))
          builder.setMessage(getInstance().getErrorTip());
      else
          builder.setMessage(R.string.ss_states_fail_bind_account);

      builder.setPositiveButton(activity.getString(R.string.label_known),
              new DialogInterface.OnClickListener()
      {
          public void onClick(DialogInterface dialog, int whichButton) {
              MobClickCombiner.onEvent(activity, "xiangping", "login_dup_alert_close");
          }
      });

      builder.setNegativeButton(activity.getString(R.string.label_need_help),
              new DialogInterface.OnClickListener()
      {
          // The help button does nothing when the proxy returns no login intent, and its event is
          // logged only after the activity has started.
          public void onClick(DialogInterface dialog, int whichButton) {
              Intent intent = AccountCallbackProxy.getInstance().getLoginIntent(activity, reportProblem);
              if (intent == null) {
                  return;
              }
              activity.startActivity(intent);
              MobClickCombiner.onEvent(activity, "xiangping", "login_dup_alert_help");
          }
      });

      builder.show();
      MobClickCombiner.onEvent(activity, "xiangping", "login_dup_alert");
  }

  /**
   * Looks up the template under key templateKey in the JSON templatesJson and fills {name} or
   * {name:N} from values. N caps the value at N chars plus "...". E.g. "{title:5}" with "Hello
   * world" gives "Hello...", while "Hi" stays "Hi".
   */
  public static String formatShareTemplate(String templateKey, String templatesJson, Map<String, String> values)
  {
    StringBuffer result = new StringBuffer();

    // Empty JSON returns "" at once, and a key missing from the JSON gives an empty template and
    // so an empty result.
    if (StringUtils.isEmpty(templatesJson)) {
        return result.toString();
    }

    try
    {
        String template = new JSONObject(templatesJson).optString(templateKey);

        // Group 1 is the name and group 4 the length digits. The colon is optional and may repeat,
        // so "{title}" and "{title::5}" both match, the first with no limit.
        Matcher matcher = Pattern.compile("\\{([a-zA-Z0-9_]+)(([:]*)([0-9_]*))\\}").matcher(template);
        int i = 0;
        while (matcher.find()) {
            String value = values.get(matcher.group(1));

            String maxLengthText = matcher.group(4);
            // An underscore in the length makes parseInt fail, which keeps the whole value:
            // "{title:5_}" with "Hello world" gives "Hello world".
            if (!StringUtils.isEmpty(maxLengthText) && value != null) {
                boolean truncated = true;
                int length = value.length();
                try {
                    int maxLength = Integer.parseInt(maxLengthText);
                    if (length <= maxLength) {
                        truncated = false;
                    }
                    if (truncated) {
                        length = maxLength;
                    }
                }
                catch (Exception e) {
                    truncated = false;
                }

                value = value.substring(0, length) + (truncated ? "..." : "");
            }

            // Copies the literal text between placeholders; i tracks where the previous match
            // ended.
            result.append(template.substring(i, matcher.start()));
            // A missing or empty value leaves the placeholder itself in the output, so "{title:5}"
            // stays as written.
            if (!StringUtils.isEmpty(value))
                result.append(value);
            else
                result.append(matcher.group(0));
            i = matcher.end();
        }

        result.append(template.substring(i, template.length()));
    }
    catch (Exception e) {
        // A failure part way through, such as bad JSON or a null values map, returns whatever was
        // appended before it.
        Logger.d("snssdk", "get share template error:" + e);
    }

    return result.toString();
}

  public void login(Activity activity)
  {
      login(activity, null);
  }
  /**
   * Puts use_swipe=true into the given bundle, which is the caller's own object or a new one for
   * null, before passing it to the AccountService looked up through ServiceManager.
   */
  public void login(Activity activity, Bundle bundle) {
      AccountService accountService=ServiceManager.getService(AccountService.class);
      if(bundle==null){
    	  bundle = new Bundle();
      }
      bundle.putBoolean("use_swipe", true);
      accountService.showLogin(activity, bundle);
  }
}
