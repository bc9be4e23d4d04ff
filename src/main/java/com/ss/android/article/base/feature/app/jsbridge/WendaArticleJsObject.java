/*
 * Connects a web page's JavaScript bridge to native features on an article or Q&A page. handleUri
 * takes one impression URI itself and passes every other host to the base class. processJsMsg
 * dispatches each message by its func name to follow, share, pay, toast, alert, download, dial,
 * channel and profile handlers; most of them write a "code" into jsonObj. The recentActions list
 * and the hasAccountListener flag are shared by the follow paths and the page-state events, and
 * isLoggedIn caches login state so account refreshes can report only real changes. The constructor
 * registers with the post-delete manager and the account manager, and onDestroy removes the follow
 * and account listeners and unbinds the dial service.
 */
package com.ss.android.article.base.feature.app.jsbridge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.bytedance.article.common.cache.CategoryManager;
import com.bytedance.article.common.model.feed.Category;
import com.bytedance.article.common.pinterface.account.AccountListener;
import com.bytedance.article.common.pinterface.account.AccountStatus;
import com.bytedance.article.common.pinterface.account.ListenerRegistry;
import com.bytedance.article.common.pinterface.account.UserIdCallback;
import com.bytedance.article.common.pinterface.detail.TitleProvider;
import com.bytedance.article.common.pinterface.playback.PlaybackMarker;
import com.bytedance.common.utility.JsonUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.SpipeData;
import com.ss.android.account.follow.FollowManager;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.account.model.UserModel;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.event.DetailEvent;
import com.ss.android.article.base.feature.detail2.event.PayCallbackEvent;
import com.ss.android.article.base.feature.dial.AdDialService;
import com.ss.android.article.base.feature.plugin.PluginServiceFacade;
import com.ss.android.article.base.feature.ugc.UgcPostDeleteManager;
import com.ss.android.article.common.bus.event.FollowStateChangeEvent;
import com.ss.android.article.wenda.utils.CommonShareUtil;
import com.ss.android.common.app.ComponentUtil;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.LoadUrlUtils;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.download.api.DownloadController;
import com.ss.android.download.api.model.DownloadShortInfo;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.module.depend.ContextChecker;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.module.exposed.publish.RepostModelFactory;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.download.DownloadManagerProvider;
import com.ss.android.newmedia.helper.BaseTTAndroidObject;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.pay.PayCallback;
import com.ss.android.pay.PayException;
import com.ss.android.pay.PayManager;
import com.ss.android.pay.PayTask;
import com.ss.android.pay.UnsupportedPayException;
import com.ss.android.pay.WXNotInstalledException;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides bridging JavaScript, the object listens for follow-manager user actions, account
 * refreshes and post deletions, and turns some of those callbacks into events sent back to the
 * page.
 */
public class WendaArticleJsObject extends BaseTTAndroidObject implements FollowManager.UserActionListener, AccountRefreshListener, UgcPostDeleteManager.PostDeleteListener{
    /**
     * Held weakly, so this bridge does not keep the share listener alive; it stays null until
     * setListener receives a non-null listener.
     */
    private WeakReference<ShareActionListener> listener;

    // 当前被处理的用户.
    protected LinkedList<Pair<Long, String>> recentActions = new LinkedList<Pair<Long, String>>();

    static {
        // Adds this host to the inherited HOST_SET map alongside the base class entries; handleUri
        // below deals with that host itself.
        HOST_SET.put("article_impression", true);
    }

    /**
     * Seeded from the account manager in the constructor and compared in onAccountRefresh, so a
     * login or logout event fires only when the state really flips; is_login answers from this
     * cached value.
     */
    private boolean isLoggedIn = false;

    /**
     * Set once this object has added itself as a FollowManager listener, which stops a second
     * registration. sendPageStateChange and sendPageStateChangeById send events only while it is
     * true, and onDestroy removes the listener only when it is true.
     */
    protected boolean hasAccountListener = false;

    protected AppData articleApp;
    private SpipeData accountManager;

    /**
     * Stores the return of the most recent bindService call in callNativePhone; onDestroy unbinds
     * the dial connection only when this is true.
     */
    private boolean isServiceBound = false;

    /**
     * Registers with the post-delete manager and the account manager, and snapshots the login
     * state before the refresh listener is added. That way the first refresh callback compares
     * against a known value.
     */
    public WendaArticleJsObject(AppData article_app, Context context) {
        super(article_app, context);
        UgcPostDeleteManager.getInstance().setListener(this);
        accountManager = SpipeData.getInstance();
        isLoggedIn = accountManager.isLogin();
        articleApp = article_app;
        accountManager.addAccountRefreshListener(this);
    }

    public void setEnterFrom(String from) {
        mEnterFrom = from;
    }

    public void setListener(ShareActionListener shareActionListener) {
        // A null argument is ignored, so any listener set earlier stays in place.
        if (shareActionListener == null)
            return;

        listener = new WeakReference<>(shareActionListener);
    }

    /**
     * Returns null when no listener was ever set or the referent has been collected, so callers
     * check the result each time they use it.
     */
    public ShareActionListener getListener() {
        if (listener != null) {
            return listener.get();
        }
        return null;
    }

    @Override
    public void handleUri(Uri uri) {
        if (uri == null)
            return;

        try {
            String host = uri.getHost();
            if (StringUtils.isEmpty(host))
                return;

            if ("article_impression".equals(host)) {
                // Each id is parsed with a default of 0, so a missing or non-numeric parameter
                // reads as 0.
                long gid = MiscUtils.parseLong(uri.getQueryParameter("groupid"), 0);
                long pid = MiscUtils.parseLong(uri.getQueryParameter("subjectid"), 0);
                long itemId = MiscUtils.parseLong(uri.getQueryParameter("item_id"), 0);
                int aggrType = MiscUtils.parseInt(uri.getQueryParameter("aggr_type"), 0);
                // Both subjectid and groupid must be positive; for example groupid=12&subjectid=0
                // records nothing, while groupid=12&subjectid=3 records with item_id and aggr_type
                // defaulting to 0 when absent.
                if (pid > 0 && gid > 0) {
                    articleApp.recordSubjectImpression(pid, gid, itemId, aggrType);
                }
            } else {
                super.handleUri(uri);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void addPublicFeature(List<String> result) {
        // Appends these function names to the list the base class builds for this tier, keeping
        // every base entry.
        super.addPublicFeature(result);
        result.add("is_visible");
        result.add("is_login");
        result.add("gamePause");
        result.add("gameContinue");
    }

    @Override
    protected void addProtectedFeature(List<String> result) {
        // Adds pay, the event subscription, page-state reporting, channel adding and the live-room
        // opener to the base class's list for this tier.
        super.addProtectedFeature(result);
        result.add("pay");
        result.add("addEventListener");
        result.add("page_state_change");
        result.add("addChannel");
        result.add("openHotsoon");
    }

    @Override
    protected void addLegacyFeature(List<String> result) {
        super.addLegacyFeature(result);
        // pay also appears in the protected list above, so it is listed under both tiers.
        result.add("pay");
    }

    private void showSharePanel(JSONObject params) {
        // Shows the share dialog only when params are present and the hosting fragment is still
        // reachable and visible; otherwise the call does nothing.
        Fragment fragment = null;
        if (mFragmentRef != null) {
            fragment = mFragmentRef.get();
        }

        if (params != null && fragment != null && fragment.isVisible()) {
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.title = params.optString("title");
            shareInfo.content = params.optString("content");
            shareInfo.image_url = params.optString("image_url");
            shareInfo.share_url = params.optString("url");

            String extra = params.optString("extra");
            JSONObject selectedJsonObject = null;
            // A missing or unparsable extra string becomes an empty object, so the dialog always
            // receives a non-null JSON object.
            if (TextUtils.isEmpty(extra)) {
                selectedJsonObject = new JSONObject();
            } else {
                try {
                    selectedJsonObject = new JSONObject(extra);
                } catch (JSONException e) {
                    selectedJsonObject = new JSONObject();
                }
            }
            RepostModel repostParams = RepostModelFactory.fromJson(
                    params.optString("repost_param"));
            // The repost group id is overwritten from extra's group_id when that parses as a long.
            // For example extra {"group_id":"42"} sets 42, while an empty or non-numeric value
            // throws NumberFormatException and leaves the factory's value in place.
            if (repostParams != null) {
                try {
                    repostParams.group_id = Long.parseLong(
                            selectedJsonObject.optString("group_id"));
                }catch (NumberFormatException ignored) {}
            }
            CommonShareUtil.showDialog(fragment.getActivity(), shareInfo, selectedJsonObject, repostParams);
        }
    }

    @Override
    protected boolean processJsMsg(JsMsg msg, JSONObject jsonObj)
            throws Exception {

        // May be null when no context reference is held or it has been cleared; only some branches
        // below use it.
        Context context = mContextRef != null ? mContextRef.get() : null;

        Fragment fragment = null;
        // Branches that fill jsonObj with a reply return true. Fire-and-forget branches return
        // false, and any func not matched here falls through to the base class at the end.
        if ("showSharePanel".equals(msg.func)) {
            showSharePanel(msg.params);
            return false;
        } else if ("pay".equals(msg.func)) {
            startPay(msg.params, msg.callback_id);
            return false;
        } else if ("media_like".equals(msg.func)) {
            doMediaLike(true, msg.params);
            return false;
        } else if ("media_unlike".equals(msg.func)) {
            doMediaLike(false, msg.params);
            return false;
        } else if ("do_media_like".equals(msg.func)) {
            return doPgcFollowAction(true, msg.params, jsonObj, msg.callback_id);
        } else if ("do_media_unlike".equals(msg.func)) {
            return doPgcFollowAction(false, msg.params, jsonObj, msg.callback_id);
        } else if ("is_visible".equals(msg.func)) {

            Object obj = null;
            if (mFragmentRef != null) {
                fragment = mFragmentRef.get();
                obj = fragment;
            }

            Activity activity = getActivityCtx();
            int code;
            // A fragment that is no longer active answers code 0 at once, before any listener
            // registration is tried.
            if (!ComponentUtil.isActive(fragment)) {
                jsonObj.put("code", 0);// 如果当前页面已经不可见则直接返回失败
                return true;
            }
            // Because of short-circuit evaluation, addListener runs only when the fragment is an
            // AccountStatus and the activity is a ListenerRegistry. Code becomes 0 only when that
            // call returns false; in every other case it is 1.
            if (!(obj instanceof AccountStatus) || !(activity instanceof ListenerRegistry)
                    || ((ListenerRegistry) activity).addListener((AccountStatus) obj)) {
                code = 1;
            } else {
                code = 0;
            }
            jsonObj.put("code", code);
            return true;

        } else if ("is_login".equals(msg.func)) {
            // Answers from the cached flag kept up to date by onAccountRefresh rather than
            // querying the account manager again.
            int login = isLoggedIn ? 1 : 0;
            jsonObj.put("code", login);
            return true;
        } else if ("sharePanel".equals(msg.func)) {
            long item_id = 0;
            String position = "";
            if (msg.params != null) {
                item_id = optId(msg.params, "id");
                position = msg.params.optString("type");
            }
            // optId yields 0 for a missing or non-numeric id, so such requests answer code 0
            // without reaching any handler.
            if (item_id <= 0) {
                jsonObj.put("code", 0);
                return true;
            }
            Activity activity = getActivityCtx();
            // The id goes to exactly one receiver, tried in this order: the activity when the
            // registered ContextChecker accepts it, then an activity that is an AccountListener,
            // then the share listener. Code 1 is returned even when none of them is present.
            if (ServiceLocator.isServiceRegistered(ContextChecker.class) &&
                    ServiceLocator.getServiceOrProxy(ContextChecker.class).isAvailable(activity)) {
                ((UserIdCallback) activity).onUserId(item_id);
            } else if (activity instanceof AccountListener) {
                ((AccountListener) activity).onUserIdChanged(item_id);
            } else if (getListener() != null) {
                getListener().onItemIdAndSourceSelected(item_id, position);
            }
            jsonObj.put("code", 1);
            return true;
        } else if ("slideableWidget".equals(msg.func)) {
            // Only forwards the dismissal to the share listener; nothing is written to jsonObj.
            if (getListener() != null) {
                getListener().onDialogDismissed();
            }
            return false;
        } else if ("share_pgc".equals(msg.func)) {
            long pgc_id = 0;
            if (msg.params != null) {
                pgc_id = optId(msg.params, "id");
            }
            // Same routing as sharePanel, but the share listener receives only the id, without a
            // type string.
            if (pgc_id <= 0) {
                jsonObj.put("code", 0);
                return true;
            }
            Activity activity = getActivityCtx();

            if (ServiceLocator.isServiceRegistered(ContextChecker.class) &&
                    ServiceLocator.getServiceOrProxy(ContextChecker.class).isAvailable(activity)) {
                ((UserIdCallback) activity).onUserId(pgc_id);
            } else if (activity instanceof AccountListener) {
                ((AccountListener) activity).onUserIdChanged(pgc_id);
            } else if (getListener() != null) {
                getListener().onItemIdSelected(pgc_id);
            }
            jsonObj.put("code", 1);
            return true;
        } else if ("search".equals(msg.func)) {
            if (msg.params != null) {
                String word = msg.params.optString("keyword");
                String from = msg.params.optString("type");
                // The keyword and type are forwarded only when a listener exists and the keyword
                // is non-empty.
                if (getListener() != null && !TextUtils.isEmpty(word)) {
                    getListener().onShareResult(word, from);
                }
            }
            return false;

        } else if ("shareInfo".equals(msg.func)) {
            if (msg.params != null) {
                ShareContent shareContent = new ShareContent();
                String title = msg.params.optString("title");
                String desc = msg.params.optString("desc");
                String imageUrl = msg.params.optString("image");
                // The title is wrapped in 【】, with a fixed label when empty, so "Foo" becomes
                // "【Foo】". An empty desc falls back to the page url as the share text.
                shareContent.mTitle = StringUtils.isEmpty(title) ? ("【分享页面】") : ("【" + title + "】");
                shareContent.mText = StringUtils.isEmpty(desc) ? msg.params.optString("url") : desc;
                shareContent.mTargetUrl = msg.params.optString("url");
                // An empty image parameter falls back to a fixed default image address.
                shareContent.mImageUrl = StringUtils.isEmpty(imageUrl) ? "http://p3.img-cdn.example/thumb/96a001eaaa24388a0d6" : imageUrl;
                if (getListener() != null) {
                    getListener().onShareContentReady(shareContent);
                }
            }
            return false;

        } else if ("addEventListener".equals(msg.func)) {
            String name = null;
            if (msg.params != null) {
                name = msg.params.optString("name");
            }

            // Only the page_state_change name registers with FollowManager, and only once per
            // object and while a context is reachable; any other name still gets code 1.
            if ("page_state_change".equals(name)) {
                if (!hasAccountListener && null != context) {
                    hasAccountListener = true;
                    FollowManager.getInstance(context).addListener(
                            this);
                }
            }
            jsonObj.put("code", 1);
            return true;
        } else if ("page_state_change".equals(msg.func)) {
            // Code 1 is set before the type check, so unknown or missing types also succeed.
            jsonObj.put("code", 1);

            if (msg.params != null) {
                String type = msg.params.optString("type");
                if ("pgc_action".equals(type)
                        || "user_action".equals(type)
                        || "forum_action".equals(type)
                        || "concern_action".equals(type)
                        || "wenda_rm".equals(type)
                        || "wenda_digg".equals(type)
                        || "block_action".equals(type)
                        || "stock_action".equals(type)
                        || "wenda_bury".equals(type)
                        || "live_follow_action".equals(type)) {
                    // Passing fromSelf true makes notifyFollowState skip this object when it
                    // broadcasts, so the page that reported the change does not receive its own
                    // event back.
                    notifyFollowState(type, msg.params, true);
                }
            }
            return true;
        } else if ("addChannel".equals(msg.func)) {
            boolean succeed = false;
            String web_url = msg.params.optString("web_url");
            String category = msg.params.optString("category");
            String categoryId = msg.params.optString("category_id");
            String concern_id = msg.params.optString("concern_id");
            String name = msg.params.optString("name");
            int type = msg.params.optInt("type");
            int flag = msg.params.optInt("flag");
            // Built from the page's fields; only a category that passes isValid is added, with the
            // page's flag bits applied.
            Category newCategory = new Category(categoryId, concern_id, type, category, name, "", "", web_url);
            if (newCategory.isValid()) {
                newCategory.flags = flag;
                CategoryManager.getInstance(context).addCategory(newCategory, true);
                succeed = true;

                Context contextRef = mContextRef.get();
                if (contextRef != null) {
                    JSONObject eventObject = new JSONObject();
                    eventObject.put("type", type);
                    if (!StringUtils.isEmpty(category)) {
                        eventObject.put("category_name", category);
                    }
                    // web_url is logged only for type 5; category_name is logged only when
                    // non-empty.
                    if (5 == type) {
                        eventObject.put("web_url", web_url);
                    }
                    MobClickCombiner.onEvent(contextRef, "add_channel", "click", 0L, 0L, eventObject);
                }
            }
            // Code 1 only when the category was valid and added; an invalid category answers 0 and
            // logs nothing.
            jsonObj.put("code", succeed ? 1 : 0);
            return true;
        } else if ("panelDislike".equals(msg.func) ||
                "panelClose".equals(msg.func)) {
            if (msg.params != null) {
                long itemId = optId(msg.params, "id");
                String categoryName = msg.params.optString("category");
                String categoryId = msg.params.optString("category_id");
            }
            return false;

        } else if ("panelRefresh".equals(msg.func)) {
            if (msg.params != null) {
                long itemId = optId(msg.params, "id");
                String categoryName = msg.params.optString("category");
                String categoryId = msg.params.optString("category_id");
            }
            return false;
        }else if ("panelHeight".equals(msg.func)){
            // Forwards the page's value to the share listener through setPanelHeight; no reply is
            // written.
            setPanelHeight(msg.params);
            return false;
        } else if ("displayRefreshTip".equals(msg.func)) {
            displayRefreshTip(msg.params);
            return false;

        } else if ("refreshdone".equals(msg.func)) {
            // These two are accepted with no action, so they are consumed here and never reach the
            // base class handler.
            return false;
        } else if ("onLoaded".equals(msg.func)) {
            return false;
        } else if ("toast".equals(msg.func)) {
            showToast(msg.params);
            return false;
        } else if ("alert".equals(msg.func)) {
            showAlert(msg.params, msg.callback_id);
            return false;
        } else if ("gamePause".equals(msg.func)) {
            // Looks up the download by its url and acts only while an activity and a non-empty url
            // exist.
            Activity activity = getActivityCtx();
            if (msg.params == null) {
                return false;
            }
            String url = msg.params.optString("url");
            if (activity != null && !StringUtils.isEmpty(url)) {
                DownloadController controller = DownloadManagerProvider.getInstance().getDownloadController();
                DownloadShortInfo info = controller.getDownloadInfo(url);
                // Only a download whose stored status is 1 or 2 is switched through
                // changeDownloadStatus with its current status; any other status, or no record,
                // sends no callback.
                if (null != info && (2 == info.status || 1 == info.status)) {
                    controller.changeDownloadStatus(activity, info.status, info.id);
                    try {
                        // 返回状态，暂停：1
                        JSONObject eventObject = new JSONObject();
                        eventObject.put("status", 1);
                        sendCallbackMsg(msg.callback_id, eventObject);
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        } else if ("gameContinue".equals(msg.func)) {
            Activity activity = getActivityCtx();
            if (msg.params == null) {
                return false;
            }
            String url = msg.params.optString("url");
            if (activity != null && !StringUtils.isEmpty(url)) {
                DownloadController controller = DownloadManagerProvider.getInstance().getDownloadController();
                DownloadShortInfo info = controller.getDownloadInfo(url);
                // A status of 4 is switched and answered with 2. A status of 1 or 2 is answered
                // with 2 without any change, and any other status gets no callback.
                if (null != info && 4 == info.status) {
                    controller.changeDownloadStatus(activity, info.status, info.id);
                    try {
                        // 返回状态，开始：2
                        JSONObject eventObject = new JSONObject();
                        eventObject.put("status", 2);
                        sendCallbackMsg(msg.callback_id, eventObject);
                    } catch (Exception e) {
                    }
                } else if (null != info && (1 == info.status || 2 == info.status)) {
                    try {
                        // 返回状态，开始：2
                        JSONObject eventObject = new JSONObject();
                        eventObject.put("status", 2);
                        sendCallbackMsg(msg.callback_id, eventObject);
                    } catch (Exception e) {
                    }
                }
            }
            return false;
        } else if ("requestChangeOrientation".equals(msg.func)) {
            if (msg.params == null) {
                return false;
            }
            int orientation = msg.params.optInt("orientation");
            // Only 0 and 1 are accepted, and only when the current context is a BrowserActivity; 0
            // maps to setScreenOrientation(1) and 1 maps to setScreenOrientation(2).
            if (orientation != 0 && orientation != 1) {
                return false;
            }
            Context currentContext = null;
            if (mContextRef != null) {
                currentContext = mContextRef.get();
            }
            if (currentContext == null || !(currentContext instanceof BrowserActivity)) {
                return false;
            }
            if (orientation == 0) {
                ((BrowserActivity) currentContext).setScreenOrientation(1);
            } else if (orientation == 1) {
                ((BrowserActivity) currentContext).setScreenOrientation(2);
            }
            return false;
        } else if ("openCommodity".equals(msg.func)) {
            openCommodity(msg.params);
            return false;
        } else if ("adInfo".equals(msg.func)) {

            // Both values come from queryContextData, which is outside the shown code.
            jsonObj.put("cid", queryContextData("cid"));
            jsonObj.put("log_extra", queryContextData("log_extra"));

            return true;
        } else if ("user_follow_action".equals(msg.func)) {
            return userFollowAction(msg.params, jsonObj, msg.callback_id);
        } else if ("openHotsoon".equals(msg.func)) {

            // Returns true although openHotsoon writes nothing into jsonObj.
            openHotsoon(msg.params);

            return true;
        } else if ("formDialogClose".equals(msg.func)) {

            // Forwards the page's submit result to the event bus and sends no reply.
            postFormSubmitResult(msg.params);

            return false;
        } else if ("init_profile".equals(msg.func)) {

            // The data object is parsed into a UserModel and handed to the activity only when it
            // is an AccountListener.
            UserModel userModel = UserModel.parse(msg.params.optJSONObject("data"));

            Activity activity = getActivityCtx();
            if (activity instanceof AccountListener) {
                ((AccountListener) activity).onUserUpdated(userModel);
            }
            return false;
        } else if ("callNativePhone".equals(msg.func)) {

            // Stores callNativePhone's 1 or 0 as code. msg.callback_id is passed as the logExtra
            // argument, so it ends up in the dial intent's dial_log_extra extra.
            jsonObj.put("code", callNativePhone(msg.params, msg.callback_id));

            return false;
        }
        return super.processJsMsg(msg, jsonObj);
    }

    /**
     * Once the dial service connects, the local binder is cast to reach the AdDialService
     * instance, and a hangup listener is installed that reports call results to the page.
     */
    private ServiceConnection adDialConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            AdDialService.LocalBinder binder = (AdDialService.LocalBinder) service;
            AdDialService adDialSerivce = binder.getService();
            adDialSerivce.setHangupListener(new AdDialService.HangupListener() {
                @Override
                public void onCallResult(int callResult, long groupId) {
                    // Result 0 is reported as call_up and 1 as call_hangup; any other result is
                    // dropped.
                    switch (callResult) {
                        case 0: {
                            notifyCallNativePhone("call_up", groupId);
                            break;
                        }
                        case 1: {
                            notifyCallNativePhone("call_hangup", groupId);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }

        // Nothing is done on disconnect; the hangup listener stays on the old service instance.
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Returns 0 for null params, no reachable context, an empty tel_num, any dial_action_type
     * other than 3 (a missing one parses as 0), or an absent SIM, which also shows a toast. For
     * example tel_num "123" with type "3" and a SIM present binds the dial service, opens the
     * phone screen and returns 1.
     */
    private int callNativePhone(JSONObject params, String logExtra) {
        if (params == null) {
            return 0;
        }
        Context context = null;
        if (mContextRef == null || (context = mContextRef.get()) == null) {
            return 0;
        }
        String phoneNumber = params.optString("tel_num");
        int actionType = MiscUtils.parseInt(params.optString("dial_action_type"), 0);
        if (StringUtils.isEmpty(phoneNumber)) {
            return 0;
        }
        int result;
        switch (actionType) {
            // 拨号
            case 3: {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int simState = telephony.getSimState();
                if (TelephonyManager.SIM_STATE_ABSENT == simState) {
                    ToastUtils.showToast(context, R.string.sim_card_error);
                    result = 0;
                } else {
                    Intent intent = new Intent(context, AdDialService.class);
                    intent.putExtra("dial_ad_number", phoneNumber);
                    intent.putExtra("dial_from", 6);
                    intent.putExtra("dial_log_extra", logExtra);
                    // The service is auto-created by the bind. Each call overwrites
                    // isServiceBound, which onDestroy uses to decide whether to unbind.
                    isServiceBound = context.bindService(intent, adDialConnection,
                            Context.BIND_AUTO_CREATE);
                    ToolUtils.startPhoneScreen(context, phoneNumber);
                    result = 1;
                }
            }
            break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Runs the page's native-phone callback function with the event type and group id as quoted
     * strings, so ("call_up", 7) produces the arguments 'call_up','7'. An empty type, a zero id or
     * a missing web view drops the notice.
     */
    private void notifyCallNativePhone(String eventType, long groupId) {
        WebView webView = getWebView();
        if (StringUtils.isEmpty(eventType) || groupId == 0) {
            return;
        }
        if (webView != null) {
            LoadUrlUtils.loadUrl(webView, "javascript:__toutiaoNativePhoneCallback('" + eventType + "','" + groupId + "')");
        }
    }

    /**
     * For type room, a non-empty args.room_id and a ready plugin are required. The room id is
     * added to a sslocal scheme URL, which openAdsApp opens. For type charge, a logged-out user is
     * shown the login screen instead, and any other type is ignored.
     */
    private void openHotsoon(JSONObject params) {

        if (params == null) return;

        if (mContextRef == null || mContextRef.get() == null) return;

        String openType = params.optString("type");

        if ("room".equals(openType)) {
            JSONObject roomParams = params.optJSONObject("args");
            if (roomParams == null) return;
            String roomId = roomParams.optString("room_id");
            if (!PluginServiceFacade.isPluginReady() || StringUtils.isEmpty(roomId)) {
                return;
            }

            UrlBuilder urlBuilder = new UrlBuilder("sslocal://huoshan");
            urlBuilder.addParam("room_id", roomId);
            String url = urlBuilder.build();
            AppDownloadUtils.openAdsApp(mContextRef.get(), url);
        } else if ("charge".equals(openType)) {
            if (!SpipeData.getInstance().isLogin()) {
                // Returns right after asking for login, so the charge page is not opened in the
                // same call even if login later succeeds.
                ServiceManager.getService(com.ss.android.account.v2.AccountService.class).showLogin(getActivityCtx());
                return;
            }

            UrlBuilder urlBuilder = new UrlBuilder("sslocal://huoshancharge");
            String url = urlBuilder.build();
            AppDownloadUtils.openAdsApp(mContextRef.get(), url);
        }
    }

    private void postFormSubmitResult(JSONObject params) {

        if (params == null) return;

        // A missing submit_result reads as 0, and that value is what is posted.
        int result = params.optInt("submit_result");

        BusProvider.post(new DetailEvent(result));

    }

    /**
     * A non-empty type picks a shop handler for its two known values. When the handler returns
     * false, or the type is empty or unknown, a present url is opened instead.
     */
    private void openCommodity(JSONObject params) {

        if (params == null) return;

        Context context = null;
        if (mContextRef != null) {
            context = mContextRef.get();
        }
        if (context == null) {
            return;
        }

        String type = params.optString("type");
        Boolean shouldOpenUrlInBrowser = false;

        if (!StringUtils.isEmpty(type)) {
            Logger.d("TTAndroidObject", "web get params : " + params.toString());
            if ("taobao".equals(type)) {
                shouldOpenUrlInBrowser = openTaobao(context, params);
            } else if ("jingdong".equals(type)) {
                shouldOpenUrlInBrowser = openJingdong(context, params);
            }
        }
        if (!shouldOpenUrlInBrowser && params.has("url")) {
            openUrlInBrowser(context, params.optString("url"));
        }

    }

    private boolean openJingdong(Context context, JSONObject params) {
        // Without a url this returns false; openCommodity then finds no url either, so nothing
        // opens.
        if (!params.has("url")) {
            return false;
        } else {
            // When either package is installed, only the install states are logged. Otherwise the
            // url is opened here, and in both cases the method returns true so openCommodity does
            // not open it a second time.
            if (ToolUtils.isInstalledApp(context, "com.jingdong.app.mall") || ToolUtils.isInstalledApp(context, "com.tencent.mm")) {
                Logger.d("TTAndroidObject", "jd_install: " + ToolUtils.isInstalledApp(context, "com.jingdong.app.mall") + "url : " + params.optString("url"));
                Logger.d("TTAndroidObject", "wx_install: " + ToolUtils.isInstalledApp(context, "com.tencent.mm") + "url : " + params.optString("url"));
            } else {
                openUrlInBrowser(context, params.optString("url"));
            }
        }
        return true;
    }

    private boolean openTaobao(Context context, JSONObject params) {
        // Returns false when the package is missing, so openCommodity falls back to the url. When
        // the package is installed it returns true, which stops that fallback.
        if (!ToolUtils.isInstalledApp(context, "com.taobao.taobao")) {
            //未安装淘宝
            return false;
        }
        Map<String, String> ext = new HashMap<>();
        if (params.has("isv_code")) {
            ext.put("isv_code", params.optString("isv_code"));
        }
        if (params.has("PID")) {
            ext.put("PID", params.optString("PID"));
        }
        if (params.has("back_url")) {
            ext.put("back_url", params.optString("back_url"));
        }

        return true;
    }

    /**
     * The url is opened through openAdsApp only when the context is an Activity that ComponentUtil
     * reports as active; in every other case the call does nothing.
     */
    private void openUrlInBrowser(Context context, String url) {
        if (context == null || StringUtils.isEmpty(url)) {
            return;
        }
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity == null) {
            return;
        }
        if (!ComponentUtil.isActive(activity)) {
            return;
        }
        AppDownloadUtils.openAdsApp(activity, url);
    }

    private void setPanelHeight(JSONObject params){
        ShareActionListener shareLis = getListener();
        if (params == null || shareLis == null){
            return;
        }
        // A missing value reads as 0, and negative values are ignored, so only values of 0 or more
        // reach onShareTypeSelected.
        int type = params.optInt("value");
        if(type >= 0){
            shareLis.onShareTypeSelected(type);
        }
    }

    @Override
    protected void closePageHook(JSONObject jsonObj) {
        // The base class handling runs first; the same JSON is then handed to the share listener
        // when both exist.
        super.closePageHook(jsonObj);
        ShareActionListener shareLis = getListener();
        if (jsonObj == null || shareLis == null) {
            return;
        }
        shareLis.onExtraJsonReady(jsonObj);
    }

    private void displayRefreshTip(JSONObject params) {
        Activity activity = getActivityCtx();
        if (params == null || activity == null) {
            return;
        }

        // A non-empty refresh_tips text is passed to the share listener; an empty one, no activity
        // or no listener sends nothing.
        String tip = params.optString("refresh_tips");
        if (StringUtils.isEmpty(tip)) {
            return;
        }
        ShareActionListener listener = getListener();
        if (listener != null) {
            listener.onUrlCopied(tip);
        }
        return;
    }

    private void showToast(JSONObject params) {
        Activity activity = getActivityCtx();
        if (params == null || activity == null)
            return;

        try {
            String text = params.optString("text");
            String iconType = params.optString("icon_type");
            if (StringUtils.isEmpty(text)) {
                return;
            }

            // The icon_success type picks the done icon, and any other non-empty icon_type picks
            // the close icon. An empty icon_type shows a plain text toast, and any exception while
            // loading resources is swallowed.
            if (!StringUtils.isEmpty(iconType)) {
                Drawable toastIcon = null;
                int iconId = "icon_success".equals(iconType) ? R.drawable.doneicon_popup_textpage : R.drawable.close_popup_textpage;
                toastIcon = activity.getResources().getDrawable(iconId);

                ToastUtils.showToast((Context) activity, text, toastIcon);
            } else {
                ToastUtils.showToast((Context) activity, text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a two-button dialog from the page's texts, using resource strings when confirm_text
     * or cancel_text is empty and skipping an empty title or message. Confirm sends code 1 to the
     * callback, and cancel sends code 0 and dismisses the dialog.
     */
    private void showAlert(JSONObject params, final String callbackId) {
        Activity activity = getActivityCtx();
        if (params == null || activity == null)
            return;

        String title = params.optString("title");
        String message = params.optString("message");
        String confirmText = params.optString("confirm_text");
        if (StringUtils.isEmpty(confirmText)) {
            confirmText = activity.getString(R.string.confirm);
        }

        String cancelText = params.optString("cancel_text");
        if (StringUtils.isEmpty(cancelText)) {
            cancelText = activity.getString(R.string.cancel);
        }

        AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(activity);
        if (!StringUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject eventObject = new JSONObject();
                JsonUtils.put(eventObject, "code", 1);
                sendCallbackMsg(callbackId, eventObject);
            }
        });

        builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject eventObject = new JSONObject();
                JsonUtils.put(eventObject, "code", 0);
                sendCallbackMsg(callbackId, eventObject);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Touching outside does not cancel the dialog, so the page hears back through one of the
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void doMediaLike(boolean like, JSONObject params) {
        if (params == null)
            return;
        final String itemParam = "id";
        // Ids that are missing, non-numeric or not positive end the call silently.
        long item_id = optId(params, itemParam);
        if (item_id <= 0)
            return;

        try {
            // Writes status into the caller's params object itself, which notifyFollowState then
            // reads back: 1 for like, 0 for unlike.
            params.put("status", toStatusCode(like));
            notifyFollowState("pgc_action", params, true);
        } catch (JSONException e) {
        }
    }

    /**
     * The checks run in order: a safe origin url, a positive id, an active activity, network
     * availability, then a repeat check on the user. Each failure answers code 0 and returns true.
     * An accepted request returns false without writing a code, unless followUser itself returns
     * false.
     */
    private boolean userFollowAction(JSONObject params, JSONObject jsonObj, final String callbackId) throws JSONException {
        final String itemParam = "id";
        if (params == null || jsonObj == null)
            return false;

        WebView webView = getWebView();
        String url = webView != null ? webView.getOriginalUrl() : null;
        if (!isSafeDomain(url)) {
            jsonObj.put("code", 0);
            return true;
        }

        long user_id = 0;
        if (params != null) {
            user_id = optId(params, itemParam);
        }
        if (user_id <= 0 || !isCurrentActivityActivie()) {
            jsonObj.put("code", 0);
            return true;
        }

        Context context = mContextRef.get();

        if (!NetworkUtils.isNetworkAvailable(context)) {
            jsonObj.put("code", 0);
            return true;
        }
        // Follow results arrive through this object's FollowManager listener, so it is registered
        // here once if the page never subscribed itself.
        if (!hasAccountListener && context != null) {
            hasAccountListener = true;
            FollowManager.getInstance(context).addListener(this);
        }
        String action = params.optString("action");
        BaseUserRelation relation = new BaseUserRelation(user_id);
        String title = null;
        if (context instanceof TitleProvider) {
            title = ((TitleProvider) context).getTitle();
        }
        // Only the exact string dofollow follows; any other or missing action unfollows.
        final boolean doFollow = "dofollow".equals(action);
        // A user id already present in recentActions is refused with code 0. Entries leave the
        // list only when rememberRecentAction trims the oldest one, so a repeat within the last 31
        // actions is rejected.
        if (!isRecentlyHandled(user_id)) {
            rememberRecentAction(user_id, callbackId);
        } else {
            jsonObj.put("code", 0);
            return true;
        }

        String newReason = params.optString("new_reason");
        String newSource = params.optString("source");
        // Empty reason or source strings keep whatever defaults BaseUserRelation has.
        if (!TextUtils.isEmpty(newReason)) {
            relation.mNewReason = newReason;
        }
        if (!TextUtils.isEmpty(newSource)) {
            relation.mNewSource = newSource;
        }
        if (!FollowManager.getInstance(context).followUser(relation, doFollow, title)) {
            jsonObj.put("code", 0);
            return true;
        }
        return false;
    }

    /**
     * Accepts only pages loaded from the bundled asset article directory, which is narrower than
     * isSafeDomain. The uid must be positive, while the media id may be 0 when missing. The follow
     * call's result is not checked, and the method returns false once the request has been sent
     * and logged.
     */
    private boolean doPgcFollowAction(boolean doLike, JSONObject params, JSONObject jsonObj, final String callbackId)
            throws JSONException {

        if (params == null || jsonObj == null)
            return false;

        WebView webView = getWebView();
        String url = webView != null ? webView.getOriginalUrl() : null;
        if (!(url != null && url.startsWith("file:///android_asset/article/"))) {
            jsonObj.put("code", 0);
            return true;
        }

        final String userParam = "uid";
        final String mediaIdParam = "id";
        long user_id = 0;
        if (params != null) {
            user_id = optId(params, userParam);
        }

        long media_id = 0;
        if (params != null) {
            media_id = optId(params, mediaIdParam);
        }
        if (user_id <= 0 || !isCurrentActivityActivie()) {
            jsonObj.put("code", 0);
            return true;
        }

        Context context = mContextRef.get();

        if (!NetworkUtils.isNetworkAvailable(context)) {
            jsonObj.put("code", 0);
            return true;
        }
        if (!hasAccountListener && context != null) {
            hasAccountListener = true;
            FollowManager.getInstance(context).addListener(this);
        }
        BaseUserRelation relation = new BaseUserRelation(user_id);
        // Every request sent from this path carries the fixed source "30" along with the media id.
        relation.mNewSource = "30";
        relation.mMediaId = media_id;
        String title = null;
        if (context instanceof TitleProvider) {
            title = ((TitleProvider) context).getTitle();
        }
        if (!isRecentlyHandled(user_id)) {
            rememberRecentAction(user_id, callbackId);
        } else {
            jsonObj.put("code", 0);
            return true;
        }

        String realPageUrl = Uri.parse(url).getQueryParameter("item_id");

        FollowManager.getInstance(context).followUser(relation, doLike, title, true);

        String concern_type = params.optString("concern_type");
        if (context != null) {
            JSONObject eventObject = new JSONObject();
            eventObject.put("item_id", realPageUrl);
            if (!StringUtils.isEmpty(concern_type)) {
                eventObject.put("concern_type", concern_type);
            }
            MobClickCombiner.onEvent(context, "detail",
                    doLike ? "pgc_subscribe" : "pgc_unsubscribe", media_id, 0,
                    eventObject);
        }

        return false;
    }

    boolean isRecentlyHandled(long userId) {
        // act.first is a Long that is unboxed for the == comparison with the primitive, so the ids
        // are compared by value and not by reference.
        for (Pair<Long, String> act : recentActions)
            if (act.first == userId)
                return true;
        return false;
    }

    void rememberRecentAction(long userId, String actionKey) {
        // The oldest entry is trimmed before adding once the size exceeds 30: at 31 entries one is
        // removed and one added, so the list never holds more than 31.
        if (recentActions.size() > 30) {
            recentActions.removeFirst();
        }
        recentActions.add(new Pair<Long, String>(userId, actionKey));
    }

    /**
     * Logs pgc_subscribe_success for a subscribe with result type 0, and pgc_subscribe_fail for an
     * unsubscribe with a non-zero result type. Every other combination returns without logging,
     * and item_id is taken from the url only for bundled asset pages, otherwise empty.
     */
    protected void onSubscribeResult(long groupId, boolean doSubscribe, int resultType) {
        Context context = mContextRef.get();
        if (context == null)
            return;
        WebView webView = getWebView();
        String url = webView != null ? webView.getOriginalUrl() : null;
        String realPageUrl = "";
        if (url != null && url.startsWith("file:///android_asset/article/")) {
            realPageUrl = Uri.parse(url).getQueryParameter("item_id");
        }
        String label = null;
        if (doSubscribe && resultType == 0) {
            label = "pgc_subscribe_success";
        } else if (!doSubscribe && resultType != 0) {
            label = "pgc_subscribe_fail";
        } else {
            return;
        }
        try {
            JSONObject eventObject = new JSONObject();
            eventObject.put("item_id", realPageUrl);
            MobClickCombiner.onEvent(context, "detail", label, groupId, 0,
                    eventObject);
        } catch (Exception e) {
        }
    }

    protected void sendPageStateChange(String type, long id, int status) {
        // Ids of 0 or less and a null type are dropped; the event is built but sent only while
        // hasAccountListener is set.
        if (id <= 0 || type == null)
            return;
        try {
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("id", id);
            params.put("status", status);
            if (hasAccountListener) {
                sendEventMsg("page_state_change", params);
            }
        } catch (Exception e) {
        }
    }

    public void sendPageStateChangeById(String type, String id, int status) {
        // The string variant also drops an empty id and the literal "0", which mirrors the numeric
        // check above.
        if (StringUtils.isEmpty(id) || StringUtils.equal(id, "0") || type == null)
            return;
        try {
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("id", id);
            params.put("status", status);
            if (hasAccountListener) {
                sendEventMsg("page_state_change", params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * An event is handled only with a positive id and a status of exactly 0 or 1. While the
     * activity is active, some types have local side effects. The event is then broadcast as
     * page_state_change to every WendaArticleJsObject in sInsts, skipping this one when fromSelf
     * is set.
     */
    private void notifyFollowState(String type, JSONObject params, boolean fromSelf) {
        long id = 0;
        int status = -1;
        if (params != null) {
            id = optId(params, "id");
            // A missing status defaults to -1, which the status check below rejects.
            status = params.optInt("status", -1);
        }
        if (id <= 0)
            return;
        if (status != 0 && status != 1)
            return;

        boolean concerned;
        if (isActivityActivie()) {
            if ("pgc_action".equals(type) || "forum_action".equals(type)) {
                // 无需处理
            } else if ("concern_action".equals(type)) {
                // For example id 9 with status 1 and from "feed" logs the label follow_feed; an
                // empty from leaves the label as plain follow or unfollow.
                concerned = status == 1;
                String follow_from = params.optString("from", "");
                JSONObject eventObject = new JSONObject();
                try {
                    eventObject.put("concern_id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!StringUtils.isEmpty(follow_from)) {
                    follow_from = "_" + follow_from;
                }
                MobClickCombiner.onEvent(mContextRef.get(), "concern_page", (concerned ? "follow" : "unfollow") + follow_from, id, 0, eventObject);
                // Posts the new follow state on the bus after the event is logged.
                FollowStateChangeEvent.notifyFollowStateChange(id, concerned);
            } else if ("wenda_rm".equals(type) || "donate_action".equals(type)) {
                // 无需处理
            } else if ("block_action".equals(type)) {
                int act_status = params.optInt("status");
                long uid = params.optLong("uid");
            } else if ("stock_action".equals(type)) {
                // Stock and live follow actions post the follow state with status 1 meaning
                // followed, and log nothing.
                FollowStateChangeEvent.notifyFollowStateChange(id, status == 1);
            } else if ("live_follow_action".equals(type)) {
                FollowStateChangeEvent.notifyFollowStateChange(id, status == 1);
            }
        }
        // sInsts is inherited from the base class; the broadcast happens even when this object's
        // activity is not active.
        for (BaseTTAndroidObject o : sInsts) {
            if (o instanceof WendaArticleJsObject) {
                WendaArticleJsObject obj = (WendaArticleJsObject) o;
                if (!fromSelf || obj != this) {
                    obj.sendPageStateChange(type, id, status);
                }
            }
        }
    }

    @Override
    public void onUserActionDone(int event, int result, BaseUserRelation relation) {

    }

    @Override
    public void onAccountRefresh(boolean success, int platform) {
        // The success and platform arguments are ignored. Only a change in login state sends a
        // login or logout event carrying code 1, and the cache is updated before that send.
        boolean isLogin = accountManager.isLogin();
        if (isLogin != isLoggedIn) {
            isLoggedIn = isLogin;

            String event = isLogin ? "login" : "logout";
            try {
                JSONObject params = new JSONObject();
                params.put("code", 1);
                sendEventMsg(event, params);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPostDeleted(long groupId, int result) {
        // The group id is sent as a string, and the delete result becomes the event status. A
        // group id of 0 becomes "0", which sendPageStateChangeById drops.
        sendPageStateChangeById("carousel_image_switch", String.valueOf(groupId), result);
    }

    @Override
    public void onUserLoaded(int code, BaseUserRelation relation) {

    }

    @Override
    public void onDestroy() {
        // The base class cleanup runs first. The follow listener is removed only when it was
        // added, and the dial service is unbound only when the last bind succeeded and a context
        // is still reachable.
        super.onDestroy();
        Context context = mContextRef != null ? mContextRef.get() : null;
        if (context != null && hasAccountListener) {
            FollowManager.getInstance(context).removeListener(this);
        }
        if (accountManager != null) {
            accountManager.removeAccountRefreshListener(this);
        }
        if (isServiceBound && context != null) {
            context.unbindService(adDialConnection);
        }
    }

    @Override
    public boolean isSafeDomain(String url) {
        // Pages loaded from the bundled asset article directory are accepted here; every other url
        // is decided by the base class.
        if (url != null && url.startsWith("file:///android_asset/article/"))
            return true;
        return super.isSafeDomain(url);
    }

    @Override
    protected boolean canClosePage(Context context) {
        // Also allows page closing when the context is an AccountListener or a PlaybackMarker.
        return (context instanceof AccountListener) || (context instanceof PlaybackMarker) || super.canClosePage(context);
    }

    private String mEnterFrom;
    private String mSourceFrom;
    /**
     * Each startPay call replaces this field, so it refers to the callback of the latest payment.
     */
    private PayCallback payCallback;

    public void setSourceFrom(String from) {
        mSourceFrom = from;
    }

    /**
     * Reads the value as a string, so both {"id":12} and {"id":"12"} give 12. A missing key, "abc"
     * or "1.5" fails Long.valueOf and gives 0, while negative values come back unchanged, so
     * callers test for values above 0.
     */
    public static long optId(JSONObject params, String key) {
        if (params == null)
            return 0;
        String value = params.optString(key);
        long id = 0;
        try {
            id = Long.valueOf(value);
        } catch (NumberFormatException e) {
        }
        return id;
    }

    protected static int toStatusCode(boolean isDone) {
        // Maps a done flag to 1 and otherwise to 0, the same numbering the page uses for status.
        return isDone ? 1 : 0;
    }

    @Override
    protected String getJSAppName() {
        // The name reported to the base class for this bridge.
        return "WendaArticle";
    }


    /********************************* JSBridge Pay Part *************************************/

    private void startPay(JSONObject jsonObject, final String callbackId) {

        // Runs only with an Activity context and a data object in the params; a missing data
        // object shows an error toast. The payment callback replies to the page with the returned
        // code and posts a PayCallbackEvent carrying the pay type. A null task from PayManager
        // does nothing.
        if (mContextRef == null || mContextRef.get() == null || !(mContextRef.get() instanceof Activity)) {
            return ;
        }

        Activity context = (Activity) mContextRef.get();
        if (context == null) {
            return;
        }

        JSONObject data = jsonObject.optJSONObject("data");

        if (data == null) {
            ToastUtils.showToast(mContextRef.get(), R.string.error_param, R.drawable.close_popup_textpage);
            return;
        }

        // The platform API object comes from articleApp and is handed to PayManager together with
        // the raw data JSON string.
        IWXAPI iwxapi = articleApp.getWxApi(mContextRef.get());

        try {
            payCallback = new PayCallback() {
                @Override
                public void onPayResult(int payType, String code) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("code", code);
                        sendCallbackMsg(callbackId, data);
                        BusProvider.post(new PayCallbackEvent(payType));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            PayTask payTask = PayManager.getInstance().createPayTask(context, iwxapi, data.toString(), payCallback);
            if (null != payTask) {
                payTask.start();
            }
        } catch (WXNotInstalledException e) {
            ToastUtils.showToast(mContextRef.get(), R.string.toast_weixin_not_install, R.drawable.close_popup_textpage);
        } catch (UnsupportedPayException e) {
            e.printStackTrace();
        } catch (PayException e) {
            // A general failure shows a toast only when it carries a positive resource id;
            // otherwise it is silent and no callback is sent.
            if (e.getErrResId() > 0) {
                ToastUtils.showToast(mContextRef.get(), e.getErrResId(), R.drawable.close_popup_textpage);
            }
        }
    }
}
