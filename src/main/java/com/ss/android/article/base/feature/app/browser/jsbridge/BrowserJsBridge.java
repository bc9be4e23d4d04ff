/*
 * Browser-screen bridge that adds toolbar and status-bar functions on top of the account bridge.
 * processJsMsg handles five function names itself and passes the rest to the base class. The
 * toolbar handlers act only after setBrowserCallback supplies a BrowserCallback. The instance
 * registers on the message bus in its constructor so that onAnswerChanged can forward answer-draft
 * events to the page, and onDestroy unregisters it. Page state changes sent by the base class are
 * also relayed to an optional ActionListener.
 */
package com.ss.android.article.base.feature.app.browser.jsbridge;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.common.bus.event.AnswerChangeEvent;
import com.ss.android.common.util.DeviceUtils;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.ThreadMode;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.activity.browser.BrowserCallback;
import com.ss.android.newmedia.app.RefreshCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.annotation.NotNullable;

/**
 * <b>添加事件处理：</b>
 * 实现{@link #processJsMsg(com.ss.android.newmedia.helper.BaseTTAndroidObject.JsMsg, org.json.JSONObject)}，
 * 返回true拦截事件，否则交由父类处理。
 * <p>
 * <b>添加接口白名单:</b>
 * {@link #addProtectedFeature(java.util.List)}
 * {@link #addPublicFeature(java.util.List)}
 */
public class BrowserJsBridge extends BaseAccountJsBridge {
    /**
     * Null until setBrowserCallback runs; every toolbar handler returns quietly while it is null.
     */
    private BrowserCallback browserToolbar;
    private ActionListener actionListener;

    @Override
    public void onLoginStateChanged(boolean isLoggedIn) {

    }

    public BrowserJsBridge(AppData appData, Context context) {
        super(appData, context);
        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bus registration made in the constructor.
        BusProvider.unregister(this);
    }

    public void setBrowserCallback(BrowserCallback browserCallback) {
        browserToolbar = browserCallback;
    }

    @Override
    protected boolean processJsMsg(JsMsg jsMsg, JSONObject result) throws Exception {
        String func = TextUtils.isEmpty(jsMsg.func) ? "" : jsMsg.func;
        boolean _result = true;
        switch (func) {
            case "setBrowserOpBtnVisible":
                showSharePanel(jsMsg.params);
                _result = false;
                break;
            case "backButton":
                openHotsoon(jsMsg.params);
                _result = false;
                break;
            case "disableHistory":
                disableHistory();
                _result = false;
                break;
            case "statusBar":
                String color = jsMsg.params.optString("color");
                // Any color other than white or black leaves the bar alone but still reports a
                // code.
                if ("white".equals(color)) {
                    setStatusBarDark(false);
                } else if ("black".equals(color)) {
                    setStatusBarDark(true);
                }
                // code is 1 only when immersed status bars are enabled and the device runs API 23
                // or later.
                result.put("code", ImmersedStatusBarHelper.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 1 : 0);
                break;
            case "getStatusBarInfo":
                Context context = mContextRef.get();
                if (context == null) {
                    return false;
                } else {
                    JSONObject info = new JSONObject();
                    info.put("isEnable", ImmersedStatusBarHelper.isEnabled());
                    // The status-bar height is converted from pixels to dp and returned inside
                    // code, next to isEnable.
                    info.put("height",UIUtils.px2dip(context, DeviceUtils.getStatusBarHeight(context)));
                    result.put("code", info);
                }
                break;
            default:
                return super.processJsMsg(jsMsg, result);
        }
        return _result;
    }

    @Override
    public void handleUri(Uri uri) {
        if (uri == null) {
            return;
        }

        try {
            String host = uri.getHost();
            if (StringUtils.isEmpty(host)) {
                return;
            }

            if ("disable_overlay".equals(host)) {
                Context context = mContextRef == null ? null : mContextRef.get();
                // disable_overlay refreshes the hosting screen when it implements RefreshCallback
                // and does nothing otherwise.
                if (context instanceof RefreshCallback) {
                    ((RefreshCallback) context).refresh();
                }
                return;

            } else {
                super.handleUri(uri);
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void addProtectedFeature(List<String> arr) {
        super.addProtectedFeature(arr);
        arr.add("setBrowserOpBtnVisible");
        arr.add("disableHistory");
        arr.add("statusBar");
        arr.add("backButton");
    }

    @Override
    protected void addPublicFeature(List<String> arr) {
        super.addPublicFeature(arr);
        arr.add("getStatusBarInfo");
    }

    //sets the browser's operation buttons from the "data" array of {key, visible} entries
    private void showSharePanel(JSONObject params) {
        // Needs params, a live Activity and a toolbar. A missing or empty data array leaves the
        // buttons unchanged. Otherwise the toolbar gets exactly the recognized keys whose visible
        // is 1, and a missing visible counts as 1. For example
        // [{"key":"share"},{"key":"refresh","visible":0},{"key":"x"}] yields [SHARE], and if every
        // entry is hidden the toolbar receives an empty list.
        Activity activity = getActivityCtx();
        if (params == null || activity == null || browserToolbar == null) {
            return;
        }
        JSONArray array = params.optJSONArray("data");
        if (array != null && array.length() > 0) {
            List<BrowserActivity.OperationButton> buttonTypes = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject button = array.optJSONObject(i);
                if (button != null) {
                    String key = button.optString("key");
                    int visible = button.optInt("visible", 1);
                    if (!StringUtils.isEmpty(key) && visible == 1) {
                        switch (key) {
                            case "refresh":
                                buttonTypes.add(BrowserActivity.OperationButton.REFRESH);
                                break;
                            case "copylink":
                                buttonTypes.add(BrowserActivity.OperationButton.COPYLINK);
                                break;
                            case "openwithbrowser":
                                buttonTypes.add(BrowserActivity.OperationButton.OPEN_WITH_BROWSER);
                                break;
                            case "share":
                                buttonTypes.add(BrowserActivity.OperationButton.SHARE);
                                break;
                        }
                    }
                }
            }
            browserToolbar.setOperationButtons(buttonTypes);
        }
    }

    //configures the back button from the page's icon, color and position
    private void openHotsoon(JSONObject params) {
        if (params == null || browserToolbar == null) {
            return;
        }
        // icon goes to setShareUrl, color to setTitle and position to setSubtitle; an empty value
        // leaves that part unchanged.
        String shareUrl = params.optString("icon");
        String shareText = params.optString("color");
        String wxShareText = params.optString("position");
        if (!StringUtils.isEmpty(shareUrl)) {
            browserToolbar.setShareUrl(shareUrl);
        }
        if (!StringUtils.isEmpty(shareText)) {
            browserToolbar.setTitle(shareText);
        }
        if (!StringUtils.isEmpty(wxShareText)) {
            browserToolbar.setSubtitle(wxShareText);
        }
    }

    /**
     * Only switches on the toolbar's progress indicator through setProgressVisible(true).
     */
    private void disableHistory() {
        if (browserToolbar == null) {
            return;
        }
        browserToolbar.setProgressVisible(true);
    }

    //控制状态栏文字颜色
    private void setStatusBarDark(boolean dark) {
        // The dark flag is passed straight to the toolbar's setLoading.
        if (browserToolbar == null) {
            return;
        }
        browserToolbar.setLoading(dark);
    }

    /**
     * Receives each page state change with its state name, item id and status.
     */
    public interface ActionListener {
        void onAction(String action, long id, int status);
    }

    @Override
    protected void sendPageStateChange(String state, long itemId, int status) {
        super.sendPageStateChange(state, itemId, status);
        if (actionListener != null) {
            actionListener.onAction(state, itemId, status);
        }
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onAnswerChanged(@NotNullable AnswerChangeEvent event) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", 0);
            if (event.mEventType == 2) {
                object.put("id", event.mQuestionId);
                object.put("type", "refresh_answer_draft");
            } else if (event.mEventType == 3) {
                object.put("id", event.mQuestionId);
                object.put("type", "answer_draft_delete");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEventMsg("page_state_change", object);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }
}
