/*
 * Holds the app's push and message-notification switches, fills them from server settings,
 * preferences and the push settings store, and passes the push-client ones on to
 * PushClientManager. The private constructor registers the instance as the ActionConfig service,
 * so the settings framework calls it. onServerSettings parses server JSON and returns whether
 * anything changed. onSaveSettings writes the values, and onLoadSettings restores them. After
 * saving or fetching, syncSettingsToClient copies the push-client fields on a background thread.
 * The red badge, pop window, permission dialog and push dialog configurations are updated, saved
 * and loaded in the same calls. A per-day count of shown messages is kept in the app settings
 * preferences and restarts when the stored date is not today.
 */
package com.ss.android.newmedia.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.common.utility.prefs.EditorUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceRegistry;
import com.ss.android.ActionConfig;
import com.ss.android.AppSettingsService;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.MultiProcessSharedProvider;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.http.HttpMonitorManager;
import com.ss.android.newmedia.AbsConstants;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.message.cache.MessageCacheManager;
import com.ss.android.newmedia.message.dialog.PushDialogConfig;
import com.ss.android.newmedia.message.permission.PushSystemPermissionDlgRuleManager;
import com.ss.android.newmedia.message.window.PopWindowManager;
import com.ss.android.newmedia.redbadge.RedBadgeManager;
import com.ss.android.newmedia.redbadge.RedBadgeSettings;
import com.ss.android.newmedia.redbadge.cloud.RedBadgeCloudSender;
import com.ss.android.pushmanager.app.ShutPushType;
import com.ss.android.pushmanager.client.MessageAppManager;
import com.ss.android.pushmanager.client.PushClientManager;
import com.ss.android.pushmanager.setting.PushSettingsStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MessageSettingsManager implements ActionConfig{

    /**
     * Process-wide push switch. refreshPushSwitch and onLoadSettings set it from the stored
     * allow-settings-notify flag, and getShutPushType and several server-setting defaults read it.
     */
    public static boolean isPushAllowed = true;
    /**
     * Stays -1 until onLoadSettings or onServerSettings assigns it. syncSettingsToClient treats
     * only values above 0 as enabled, so -1 is sent as false.
     */
    protected static int allowSettingsNotifyEnable = -1;//0为关闭，1,为开启，默认为-1
    private static MessageSettingsManager instance;
    private Context context;
    /**
     * Day-level pattern used both to write and to parse the stored show date, so the time of day
     * is dropped and a parsed date falls at the start of that day.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Returned by getShutPushType only while isPushAllowed is true; otherwise CLOSE_SERVICE is
     * used instead.
     */
    public static ShutPushType shutPushType = ShutPushType.BACK_CONTROL;

    /**
     * Main-looper handler used only to post the delayed pop-window check from startCacheService;
     * its message callback does nothing.
     */
    private static WeakHandler handler = new WeakHandler(Looper.getMainLooper(), new WeakHandler.IHandler() {
        @Override
        public void handleMsg(Message msg) {

        }
    });

    protected String uninstallQuestionUrl = AbsConstants.UNINSTALL_QUESTION_URL;
    /**
     * These defaults are computed from the static switches when the instance is built, before
     * onLoadSettings overwrites them from the push settings store.
     */
    protected int allowPushJobService = isPushAllowed ? 1 : 0;
    protected int shutPushOnStopService = getShutPushType() == ShutPushType.CLOSE_SERVICE ? 1 : 0;
    protected int allowPushDaemonMonitor = 1;
    protected int allowOffAlive = 1;
    /**
     * -1 means not yet known; isAppLogRequestDisabled reads the preference lazily in that case,
     * and onLoadSettings or onServerSettings replace it with a value of 0 or more.
     */
    private int notAppLogRequestPushSender = -1;
    /**
     * Server key tt_request_push_sender_interval, default 10800. Negative server values are
     * ignored, and the value is passed unchanged to PushClientManager.
     */
    private int requestPushSenderInterval = 10800;

    protected int allowMessageCache = 1;
    protected int allowMessageBigStyle = 1;
    protected int allowMessageSmallStyle = 1;

    //自定义推送通知开关
    protected int allowCustomMessageBigStyle = 1;
    protected int allowCustomMessageSmallStyle = 1;

    /**
     * Any server string that differs replaces it, including an empty one when the key is missing.
     * It is not written in onSaveSettings but is loaded from PushSettingsStore and sent to the
     * push client.
     */
    protected String pushWakeupBlackList = "";

    /**
     * JSON text. Only a non-empty server value replaces it, and both saving and loading parse it
     * and hand it to MessageCacheManager.
     */
    protected String pushCacheRule  = "";
    private int wendaLocalPushEnable;
    private int wendaLocalPushInterval;
    private int wendaMessageMaxShowCount;
    protected boolean notifyEnabled = true;
    /**
     * Set by setNotifyEnabled so that the next onCollectSettings reports the notify state even
     * when the app is in the foreground; cleared there on every call.
     */
    private boolean pendingNotifyUpdate = false;

    /**
     * Registers itself as the ActionConfig service first and then starts the cache service.
     * Because this runs inside getInstance, the first getInstance call needs the application
     * instance and its context to exist.
     */
    private MessageSettingsManager() {
        ServiceRegistry.registerService(ActionConfig.class, this);
        context = AbsApplication.getInst().getContext();
        startCacheService();
    }

    /**
     * Singleton
     */
    public synchronized static MessageSettingsManager getInstance() {
        if (instance == null) {
            instance = new MessageSettingsManager();
        }
        return instance;
    }

    /**
     * 启动缓存服务
     */
    private void startCacheService() {
        // Checked only once, when the instance is created; later changes to allowMessageCache
        // neither start nor stop the service.
        if (!isMessageCacheAllowed()) {
            return;
        }
        try {
            Intent intent = new Intent(context, MessageHandler.class);
            intent.setAction("com.ss.android.newmedia.message.cache.action");
            context.startService(intent);
            // After 10 seconds on the main thread, a second start of MessageHandler with the
            // pop-window action is made only if PopWindowManager says a pop window should show.
            // Exceptions from that start are swallowed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PopWindowManager model = PopWindowManager.getInstance(context);
                    if (model.shouldShowPopWindow()) {
                        try {
                            Intent intent = new Intent(context, MessageHandler.class);
                            intent.setAction("com.ss.android.newmedia.message.cache.popwindow.action");
                            context.startService(intent);
                        } catch (Exception e) {}
                    }
                }
            }, 10 * 1000);
        } catch (Throwable e) {

        }
    }

    /**
     * All cache and style switches treat any positive value as on and 0 as off; onServerSettings
     * never stores negative values in them.
     */
    public boolean isMessageCacheAllowed() {
        return allowMessageCache > 0;
    }

    public boolean isMessageBigStyleAllowed(){
        return allowMessageBigStyle > 0;
    }

    public boolean isMessageSmallStyleAllowed(){
        return allowMessageSmallStyle > 0;
    }

    public boolean isCustomBigStyleAllowed() {
        return allowCustomMessageBigStyle > 0;
    }

    public boolean isCustomSmallStyleAllowed() {
        return allowCustomMessageSmallStyle > 0;
    }

    public boolean isWendaLocalPushEnabled() {
        return wendaLocalPushEnable > 0;
    }

    public int getWendaMessageMaxShowCount() {
        return wendaMessageMaxShowCount;
    }

    /**
     * 获取当日已经展示的数量
     * @return
     */
    public int getTodayShowCount() {
        // Returns the stored count only while the stored show date is today and 0 otherwise, so
        // the count restarts each day without an explicit reset. It also returns 0 when the
        // settings service is absent.
        AppSettingsService service = ServiceManager.getService(AppSettingsService.class);
        if (service != null) {
            SharedPreferences sp = service.getSharedPreferences();
            if (isShowedToday()) {
                return sp.getInt("message_today_show_count", 0);
            }
        }
        return 0;
    }

    /**
     * 当展示了一个消息/对话框后，调用此接口累计计数
     * 累计次数计数需要隔天重置为0
     */
    public void recordShowCount() {
        // Writes today's date and count plus one in a single editor. Because getTodayShowCount
        // gives 0 for an older date, a stored 5 from a previous day becomes 1. Nothing is recorded
        // when the service is absent.
        AppSettingsService service = ServiceManager.getService(AppSettingsService.class);
        if (service != null) {
            SharedPreferences.Editor editor = service.getSharedPreferences().edit();
            editor.putString("message_sho_date", dateFormat.format(new Date(System.currentTimeMillis())));
            editor.putInt("message_today_show_count", getTodayShowCount() + 1);
            EditorUtils.apply(editor);
        }
    }

    /**
     * The context is not used; the result is only the allow-settings-notify flag kept by
     * PushSettingsStore.
     */
    private synchronized static boolean isSystemNotifyEnabled(final Context context) {
        return PushSettingsStore.getInstance().isAllowSettingsNotifyEnable();
    }

    /**
     * 推送是否被允许
     * @return
     */
    public boolean isPushAllowedOnDevice() {
        // Both the stored allow flag and the push client's own notify switch must be on; otherwise
        // the result is false.
        if (isSystemNotifyEnabled(context)) {
            return PushClientManager.getInstance().isPushNotifyEnable(context);
        }
        return false;
    }

    public void setNotifyEnabled(Boolean enabled, String from) {
        // Forces onCollectSettings to report the notify state on its next run.
        this.pendingNotifyUpdate = true;
        // The push client receives the new value before the local cache changes, and it receives
        // it even when the value is unchanged.
        PushClientManager.getInstance().setPushNotifyEnable(context, enabled);
        // A value_change event is logged only when the value differs from the cached one, with the
        // old and new states as 1 or 0 and the caller's from tag as extra data.
        if (this.notifyEnabled != enabled) {
            try {
                JSONObject extra = new JSONObject();
                extra.put("from", from);
                MobClickCombiner.onEvent(context, "notify_enabled", "value_change",
                        this.notifyEnabled ? 1L : 0L, enabled ? 1L : 0L, extra);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        this.notifyEnabled = enabled;
        AppSettingsService appSettingsService = ServiceManager.getService(AppSettingsService.class);
        if (appSettingsService != null) {
            SharedPreferences.Editor editor = appSettingsService.getSharedPreferences().edit();
            editor.putBoolean("notify_enabled", this.notifyEnabled);
            // Written under both keys because onLoadSettings prefers new_notify_enabled when
            // present and otherwise falls back to notify_enabled.
            editor.putBoolean("new_notify_enabled", this.notifyEnabled);
            EditorUtils.apply(editor);
        }
    }

    private static ShutPushType getShutPushType() {
        // When push is not allowed, the configured shut type is overridden by CLOSE_SERVICE, which
        // also makes the shut-push defaults 1.
        if (isPushAllowed) {
            return shutPushType;
        } else {
            return ShutPushType.CLOSE_SERVICE;
        }
    }

    /**
     * Call this after the stored allow-settings flag changes, since getShutPushType and several
     * onServerSettings defaults depend on isPushAllowed.
     */
    public static synchronized void refreshPushSwitch(Context context) {
        if (isSystemNotifyEnabled(context)) {
            isPushAllowed = true;
        } else {
            isPushAllowed = false;
        }
    }

    @Override
    public boolean onServerSettings(JSONObject settings) {
        // Every key follows the same rule: a missing key takes its default, a negative value is
        // ignored, and a different value is stored and sets result to true. For example, a missing
        // allow_message_cache gives 1, so a field holding 0 becomes 1 and the method returns true.
        boolean result = false;

        // When the key is missing, the default follows the push switch: 1 if push is off, because
        // that yields CLOSE_SERVICE. So a missing key can still change the field.
        int shutPushStop = settings.optInt("shut_push_on_stop_service", getShutPushType() ==
                ShutPushType.CLOSE_SERVICE ? 1 : 0);//默认值取决于push开关
        if (shutPushStop != shutPushOnStopService && shutPushStop >= 0) {
            shutPushOnStopService = shutPushStop;
            result = true;
        }

        // Only the static field changes here; isPushAllowed is recomputed later by onLoadSettings
        // or refreshPushSwitch.
        int allowSettingsEnable = settings.optInt("allow_settings_notify_enable", isPushAllowed ? 1 : 0);
        if (allowSettingsEnable != allowSettingsNotifyEnable && allowSettingsEnable >= 0) {
            allowSettingsNotifyEnable = allowSettingsEnable;
            result = true;
        }

        String uninstallUrl = settings.optString("uninstall_question_url", AbsConstants
                .UNINSTALL_QUESTION_URL);
        // Compared with equals, so a URL equal to the current one leaves result unchanged, and a
        // missing key restores the constant default.
        if (uninstallUrl != null && !uninstallUrl.equals(uninstallQuestionUrl)) {
            uninstallQuestionUrl = uninstallUrl;
            result = true;
        }

        int jobService = settings.optInt("allow_push_job_service", isPushAllowed ? 1 : 0);//默认值取决于push开关
        if (jobService != allowPushJobService && jobService >= 0) {
            allowPushJobService = jobService;
            result = true;
        }

        int allowCache = settings.optInt("allow_message_cache", 1);
        if (allowCache != allowMessageCache && allowCache >= 0) {
            allowMessageCache = allowCache;
            result = true;
        }

        int allowBigStyle = settings.optInt("allow_message_big_style", 1);
        if (allowBigStyle != allowMessageBigStyle && allowBigStyle >= 0) {
            allowMessageBigStyle = allowBigStyle;
            result = true;
        }

        int allowSmallStyle = settings.optInt("allow_message_small_style", 1);
        if (allowSmallStyle != allowMessageSmallStyle && allowSmallStyle >= 0) {
            allowMessageSmallStyle = allowSmallStyle;
            result = true;
        }

        // 服务器通知，是否去展示自定义的通知
        int allowCustomBigStyle = settings.optInt("tt_allow_custom_message_big_style", 1);
        if (allowCustomBigStyle != allowCustomMessageBigStyle && allowCustomBigStyle >= 0) {
            allowCustomMessageBigStyle = allowCustomBigStyle;
            result = true;
        }

        // The local variable shadows the field of the same name, so the field is reached through
        // this.
        int allowCustomMessageSmallStyle = settings.optInt("tt_allow_custom_message_small_style", 1);
        if (allowCustomMessageSmallStyle != this.allowCustomMessageSmallStyle && allowCustomMessageSmallStyle >= 0) {
            this.allowCustomMessageSmallStyle = allowCustomMessageSmallStyle;
            result = true;
        }

        // An empty or missing rule is ignored, so the server cannot clear a stored rule through
        // this key.
        String pushCacheMgr = settings.optString("tt_push_cache_rule");
        if (!TextUtils.isEmpty(pushCacheMgr) && !this.pushCacheRule.equals(pushCacheMgr)) {
            this.pushCacheRule = pushCacheMgr;
            result = true;
        }

        int allowDaemonMonitor = settings.optInt("allow_push_daemon_monitor", 1);
        // On MIUI the daemon monitor is forced off whatever the server sends.
        if (ToolUtils.isMiui()) {
            allowDaemonMonitor = 0;
        }
        if (allowDaemonMonitor != allowPushDaemonMonitor && allowDaemonMonitor >= 0) {
            allowPushDaemonMonitor = allowDaemonMonitor;
            result = true;
        }

        int allowOffAlive = settings.optInt("allow_off_alive", 1);
        if (allowOffAlive != this.allowOffAlive && allowOffAlive >= 0) {
            this.allowOffAlive = allowOffAlive;
            result = true;
        }
        int requestPushInterval = settings.optInt("tt_request_push_sender_interval", 10800);
        if (requestPushInterval != this.requestPushSenderInterval && requestPushInterval >= 0) {
            this.requestPushSenderInterval = requestPushInterval;
            result = true;
        }
        // When this value changes to a positive one, the current AppLog ids are sent to
        // MessageAppManager right away with the flag true, instead of waiting for onConfigUpdate.
        int notAppLogRequestPush = settings.optInt("tt_is_not_applog_request_push_sender", 1);
        if (notAppLogRequestPush != notAppLogRequestPushSender && notAppLogRequestPush >= 0) {
            notAppLogRequestPushSender = notAppLogRequestPush;
            if (notAppLogRequestPushSender > 0) {
                HashMap<String, String> appLogIds = new HashMap<String, String>();
                AppLog.getSSIDs(appLogIds);
                MessageAppManager.inst().handleAppLogUpdate(context, appLogIds, true);
            }
            result = true;
        }
        int wendaLocalPush = settings.optInt("wenda_local_push_enable", 0);
        if (wendaLocalPush != wendaLocalPushEnable && wendaLocalPush >= 0) {
            wendaLocalPushEnable = wendaLocalPush;
            result = true;
            // Also written to the multi-process preferences with commit, so other processes can
            // read the boolean without going through this class.
            MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.getMultiprocessShared(context).edit();
            editor.putBoolean("wenda_local_push_enable", wendaLocalPushEnable > 0);
            editor.commit();
        }
        int wendaLocalPushInterval = settings.optInt("wenda_local_push_get_interval", 0);
        // Unlike the other keys, 0 is rejected here as well as negatives, so the server can never
        // set the interval back to 0.
        if (wendaLocalPushInterval != this.wendaLocalPushInterval && wendaLocalPushInterval > 0) {
            this.wendaLocalPushInterval = wendaLocalPushInterval;
            result = true;

            MultiProcessSharedProvider.Editor editor = MultiProcessSharedProvider.getMultiprocessShared(context).edit();
            // Stored for other processes multiplied by 1000, so 60 becomes 60000. The product is
            // an int before widening to long, so inputs above 2147483 wrap.
            editor.putLong("wenda_local_push_get_interval", this.wendaLocalPushInterval * 1000);
            editor.commit();
        }
        int wendaMessageCount = settings.optInt("wenda_message_max_show_count", 0);
        if (wendaMessageCount != wendaMessageMaxShowCount && wendaMessageCount >= 0) {
            wendaMessageMaxShowCount = wendaMessageCount;
            result = true;
        }
        // kept where LockScreenNotifier reads it
        EditorUtils.apply(AbsApplication.getInst().getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit()
                .putInt("tt_lockscreen_notification_enabled", settings.optInt("tt_lockscreen_notification_enabled", 0)));
        // A missing key yields an empty string, which replaces a non-empty list and counts as a
        // change.
        String wakeupBlackStr = settings.optString("tt_push_wakeup_black_list", "");
        if (!pushWakeupBlackList.equals(wakeupBlackStr)) {
            pushWakeupBlackList = wakeupBlackStr;
            result = true;
        }

        // 推送配置
        result = result | RedBadgeSettings.getInstance(context).updateSettings(settings);
        result = result | PopWindowManager.getInstance(context).updateSettings(settings);
        result = result | PushSystemPermissionDlgRuleManager.getInstance(context).updateSettings(settings);
        result = result | PushDialogConfig.getInstance(context).updateFromJson(settings);
        return result;
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor editor) {

        // Only the message, style and question-and-answer fields go into this editor. The
        // push-client fields (shut push, job service, off-alive, black list, interval, uninstall
        // URL) are sent to PushClientManager at the end instead, and onLoadSettings reads them
        // back from PushSettingsStore.
        editor.putBoolean("notify_enabled", this.notifyEnabled);
        editor.putBoolean("new_notify_enabled", this.notifyEnabled);
        editor.putInt("allow_message_cache", allowMessageCache);
        editor.putInt("allow_message_big_style", allowMessageBigStyle);
        editor.putInt("allow_message_small_style", allowMessageSmallStyle);
        editor.putInt("allow_push_daemon_monitor", allowPushDaemonMonitor);
        editor.putInt("tt_allow_custom_message_big_style", allowCustomMessageBigStyle);
        editor.putInt("tt_allow_custom_message_small_style", allowCustomMessageSmallStyle);
        editor.putInt("tt_is_not_applog_request_push_sender", notAppLogRequestPushSender);
        editor.putString("tt_push_cache_rule", pushCacheRule);
        editor.putInt("wenda_local_push_enable", wendaLocalPushEnable);
        editor.putInt("wenda_local_push_get_interval", wendaLocalPushInterval);
        editor.putInt("wenda_message_max_show_count", wendaMessageMaxShowCount);

        // 推送配置
        RedBadgeSettings.getInstance(context).saveSettings(editor);
        PushDialogConfig.getInstance(context).saveToEditor(editor);
        PopWindowManager.getInstance(context).saveSettings(editor);
        PushSystemPermissionDlgRuleManager.getInstance(context).saveSettings(editor);

        try {
            // The rule is parsed again on every save; invalid JSON is printed and skipped, so the
            // cache keeps its previous rule.
            if (!TextUtils.isEmpty(pushCacheRule)) {
                MessageCacheManager.getInstance().updateCacheRule(new JSONObject(pushCacheRule));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        syncSettingsToClient();
    }

    private void syncSettingsToClient() {
        // Runs on a new ThreadPlus so the PushClientManager writes stay off the caller's thread.
        // The fields are read when the thread runs, not when it is started.
        new ThreadPlus() {
            @Override
            public void run() {
                super.run();
                PushClientManager.getInstance().setShutPushOnStopService(context, shutPushOnStopService > 0);
                PushClientManager.getInstance().setAllowSettingsNotifyEnable(context, allowSettingsNotifyEnable > 0);
                PushClientManager.getInstance().setUninstallQuestionUrl(context, uninstallQuestionUrl);
                PushClientManager.getInstance().setAllowPushJobService(context, allowPushJobService > 0);
                PushClientManager.getInstance().setAllowOffAlive(context, allowOffAlive > 0);
                PushClientManager.getInstance().setAllowPushDaemonMonitor(context, allowPushDaemonMonitor > 0);
                PushClientManager.getInstance().setPushWakeupBlackList(context, pushWakeupBlackList);
                PushClientManager.getInstance().setRequestPushSenderInterval(context, requestPushSenderInterval);
            }
        }.start();

    }

    @Override
    public void onLoadSettings(SharedPreferences sp) {
        // Push-client fields come from PushSettingsStore, while message fields come from the given
        // preferences with the same defaults that onServerSettings uses.
        shutPushOnStopService = PushSettingsStore.getInstance().isShutPushOnStopService() ? 1 : 0;
        allowSettingsNotifyEnable = PushSettingsStore.getInstance().isAllowSettingsNotifyEnable() ? 1 : 0;
        // Keeps the static push switch in step with the loaded flag, so getShutPushType and later
        // server defaults see it.
        isPushAllowed = (allowSettingsNotifyEnable == 1);
        uninstallQuestionUrl = PushSettingsStore.getInstance().getUninstallQuestionUrl();
        allowPushJobService = PushSettingsStore.getInstance().isAllowPushJobService() ? 1 : 0;
        allowPushDaemonMonitor = PushSettingsStore.getInstance().isAllowPushDaemonMonitor() ? 1 : 0;
        allowOffAlive = PushSettingsStore.getInstance().isAllowOffAlive() ? 1 : 0;
        pushWakeupBlackList = PushSettingsStore.getInstance().getPushWakeupBlackList();
        allowPushDaemonMonitor = PushSettingsStore.getInstance().isAllowPushDaemonMonitor() ? 1 : 0;
        requestPushSenderInterval = PushSettingsStore.getInstance().getRequestPushSenderInterval();

        allowMessageCache = sp.getInt("allow_message_cache", 1);
        allowMessageBigStyle = sp.getInt("allow_message_big_style", 1);
        allowMessageSmallStyle = sp.getInt("allow_message_small_style", 1);
        allowCustomMessageBigStyle = sp.getInt("tt_allow_custom_message_big_style", 1);
        allowCustomMessageSmallStyle = sp.getInt("tt_allow_custom_message_small_style", 1);
        notAppLogRequestPushSender = sp.getInt("tt_is_not_applog_request_push_sender", 1);
        wendaLocalPushEnable = sp.getInt("wenda_local_push_enable", 0);
        wendaLocalPushInterval = sp.getInt("wenda_local_push_get_interval", 0);
        wendaMessageMaxShowCount = sp.getInt("wenda_message_max_show_count", 0);

        pushCacheRule = sp.getString("tt_push_cache_rule", "");

        // new_notify_enabled wins when present; otherwise notify_enabled is used, and true when
        // neither exists.
        this.notifyEnabled = sp.getBoolean("notify_enabled", true);
        if (sp.contains("new_notify_enabled")) {
            this.notifyEnabled = sp.getBoolean("new_notify_enabled", true);
        }
        // Hands the loaded notify state to the push store so the push side sees it.
        PushSettingsStore.getInstance().setNotifyEnabled(this.notifyEnabled);
        // 推送配置
        RedBadgeSettings.getInstance(context).loadSettings(sp);
        PopWindowManager.getInstance(context).loadSettings(sp);
        PushSystemPermissionDlgRuleManager.getInstance(context).loadSettings(sp);
        PushDialogConfig.getInstance(context).loadFromPreferences(sp);

        try {
            if (!TextUtils.isEmpty(pushCacheRule)) {
                MessageCacheManager.getInstance().updateCacheRule(new JSONObject(pushCacheRule));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigUpdate() {
        // Runs on a background thread: first refreshes the AppLog ids for the push client, then
        // logs the load event.
        new ThreadPlus() {
            @Override
            public void run() {
                updateAppLogIds();
                reportLoadEvent();
            }
        }.start();
    }

    /**
     * The varargs parameter is not read; every call behaves the same.
     */
    private void updateAppLogIds(boolean... replace) {
        HashMap<String, String> appLogIds = new HashMap<String, String>();
        AppLog.getSSIDs(appLogIds);

        // When the flag is positive (the preference default is 1), only the ids are passed.
        // Otherwise the AppLog allow-push list JSON is passed with them.
        if (isAppLogRequestDisabled()) {// 不从该接口走接push配置
            MessageAppManager.inst().handleAppLogUpdate(context, appLogIds, false);
        } else {
            MessageAppManager.inst().handleAppLogUpdate(context, AppLog.getAllowPushListJsonStr(), appLogIds);
        }
        // Also refreshes the HTTP monitor port from AppLog and the red badge state after each
        // config update.
        HttpMonitorManager.getInstance(context).setMonitorPort(AppLog.getHttpMonitorPort());
        RedBadgeManager.getInstance(context).refresh();

    }

    private void reportLoadEvent() {
        try {
            JSONObject extra = new JSONObject();
            extra.put("from", "onLoadData");
            // The second value is -1 because there is no new value here, unlike the value_change
            // event in setNotifyEnabled, which carries the new state.
            MobClickCombiner.onEvent(context, "notify_enabled", "value_load", this.notifyEnabled ? 1L : 0L, -1L, extra);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onSettingsFetched() {
        syncSettingsToClient();
    }

    @Override
    public void onCollectSettings(boolean isAppInBackground) {
        // Reports when the app is in the background or after setNotifyEnabled; the pending flag is
        // cleared in either case, even if the service is absent.
        if (isAppInBackground || this.pendingNotifyUpdate) {
            AppSettingsService appSettingsService = ServiceManager.getService(AppSettingsService.class);
            if (appSettingsService != null) {
                appSettingsService.setInt("apn_notify", this.notifyEnabled? 1: 0);
                appSettingsService.setBoolean("notification_enable", ToolUtils.areNotificationsEnabled(this.context));
            }
        }
        this.pendingNotifyUpdate = false;
    }

    @Override
    public void onAccountRefresh() {
        try {
            // The session key goes to the cloud red-badge sender only once both the client id and
            // the server device id are non-empty.
            if (!StringUtils.isEmpty(AppLog.getClientId()) && !StringUtils.isEmpty(AppLog.getServerDeviceId())) {
                RedBadgeCloudSender.getInstance(context).setSessionKey(AppLog.getSessionKey());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocalSettings(JSONObject obj) {

    }

    public boolean isEnabledByDefault() {
        return true;
    }

    private boolean isAppLogRequestDisabled() {
        // Lazily loads the flag once from the app setting preferences, with default 1, if neither
        // onLoadSettings nor onServerSettings has set it.
        if (notAppLogRequestPushSender == -1) {
            // 如果还没有赋值，说明是第一次获取
            notAppLogRequestPushSender =
                    BaseAppData.inst().getAppSettingPrefs(context).getInt("tt_is_not_applog_request_push_sender", 1);
        }

        return notAppLogRequestPushSender > 0;
    }
    /**
     * Parses the stored date and compares its year and day of year with now. A missing date, an
     * unparsable date or an absent settings service counts as not today.
     */
    private boolean isShowedToday(){
        AppSettingsService service = ServiceManager.getService(AppSettingsService.class);
        if(service != null){
            SharedPreferences sp = service.getSharedPreferences();
            String lastDateStr = sp.getString("message_sho_date","");
            if(StringUtils.isEmpty(lastDateStr)){
                return false;
            }else{
                try {
                    // Despite the names, lastDate holds the current time and currentDate holds the
                    // stored date.
                    Calendar lastDate = Calendar.getInstance();
                    Date date = new Date(System.currentTimeMillis());
                    lastDate.setTime(date);
                    Calendar currentDate = Calendar.getInstance();
                    currentDate.setTime(dateFormat.parse(lastDateStr));
                    if(lastDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR)){
                        return false;
                    }else  if(lastDate.get(Calendar.DAY_OF_YEAR) -  currentDate.get(Calendar.DAY_OF_YEAR) == 0) {
                        return true;
                    }
                }catch (ParseException e){

                }
            }
        }
        return false;
    }

}
