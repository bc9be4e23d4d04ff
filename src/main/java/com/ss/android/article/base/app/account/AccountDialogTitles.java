/*
 * Supplies account-dialog texts and flags through the AccountInfoProvider interface, filling them
 * lazily from AppData. The first call to isLoggedIn, getUserId, or either title lookup with a
 * non-empty scene runs ensureLoaded. That copies AppData flags and texts into fields and parses
 * the login page title JSON into two scene-to-title maps; later calls only read these cached
 * fields, since loaded is never reset. Title lookups fall back to built-in string resources per
 * scene whenever the map holds no non-empty entry. getScreenName and getPlatformBindings bypass
 * the cache and query AppData on every call.
 */
package com.ss.android.article.base.app.account;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.account.v2.config.AccountInfoProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDialogTitles implements AccountInfoProvider {
    /** 账户配置是否已加载 */
    private boolean loaded;
    /**
     * These defaults hold only until ensureLoaded runs; showRegister then takes
     * AppData.isQuickLogin and showQuickLogin takes isSsSyncAfterLogin.
     */
    private boolean showRegister = true;
    /**
     * Overwritten by AppData.isReadWeixinName on first load and returned by isLoggedIn.
     */
    private boolean enabled = true;
    private boolean showQuickLogin = true;
    /** 登录对话框标题（key为场景类型，value为标题文本） */
    private HashMap<String, String> dialogTitles;
    /** 快速登录对话框标题（key为场景类型，value为标题文本） */
    private HashMap<String, String> quickDialogTitles;
    /**
     * Filled from AppData.getRegisterPageTitle on first load.
     */
    private String cancelText;
    /** 确认按钮文本 */
    private String confirmText;
    private Context context;

    public AccountDialogTitles(Context appContext) {
        dialogTitles = new HashMap<>();
        quickDialogTitles = new HashMap<>();
        // Keeps the application context rather than the caller's, so this long-lived provider does
        // not hold on to an Activity.
        this.context = appContext.getApplicationContext();
    }

    @Override
    public boolean isLoggedIn() {
        // Without the load, the field would still hold its default of true.
        ensureLoaded();
        return enabled;
    }

    @Override
    public String getUserId() {
        ensureLoaded();
        // A null or empty register button text from AppData falls back to the bundled
        // confirm-button string.
        return TextUtils.isEmpty(confirmText) ? context.getString(R.string.account_confirm_btn_txt) : confirmText;
    }

    @Override
    public String getSessionValue(String scene) {
        if (TextUtils.isEmpty(scene)) {
            return context.getString(R.string.account_dialog_title_default);
        }
        // Server titles are loaded on first use. Built-in titles are used when none is configured.
        ensureLoaded();
        // An entry that is present but empty also falls back, because isEmpty covers both null and
        // "", e.g. {"dialog_title":{"title_favor":""}} yields the built-in favor title.
        String value = dialogTitles.get(scene);
        if (TextUtils.isEmpty(value)) {
            switch (scene) {
                case "title_read_history":
                    value = context.getString(R.string.account_dialog_title_read_history);
                    break;
                case "title_register":
                    value = context.getString(R.string.account_dialog_title_register);
                    break;
                case "title_favor":
                    value = context.getString(R.string.account_dialog_title_favor);
                    break;
                case "title_pgc_like":
                    value = context.getString(R.string.account_dialog_title_pgc_like);
                    break;
                // Any scene without its own built-in string, including unknown ones, gets the
                // generic default title.
                default:
                    value = context.getString(R.string.account_dialog_title_default);
                    break;
            }
        }
        return value;
    }

    @Override
    public String getUserProperty(String scene) {
        if (TextUtils.isEmpty(scene)) {
            return context.getString(R.string.account_quick_dialog_title_default);
        }
        // The same rules apply as for dialog titles, including the load on first use.
        ensureLoaded();
        // Reads the quick_dialog_title map, which is separate from the regular one, so a scene may
        // have different texts in each.
        String value = quickDialogTitles.get(scene);
        if (TextUtils.isEmpty(value)) {
            switch (scene) {
                case "title_social":
                    value = context.getString(R.string.account_quick_dialog_title_social);
                    break;
                case "title_favor":
                    value = context.getString(R.string.account_quick_dialog_title_favor);
                    break;
                case "title_post":
                    value = context.getString(R.string.account_quick_dialog_title_post);
                    break;
                case "title_pgc_like":
                    value = context.getString(R.string.account_quick_dialog_title_pgc_like);
                    break;
                // Scenes with no quick-dialog string of their own share the default quick title.
                default:
                    value = context.getString(R.string.account_quick_dialog_title_default);
                    break;
            }
        }
        return value;
    }

    @Override
    public String getScreenName() {
        return AppData.getInstance().getScreenName();
    }

    @Override
    public JSONArray getPlatformBindings() {
        // Not cached: each call returns whatever the app settings hold at that moment.
        return AppData.getInstance().getAppSettings().getThirdPartyLoginConfig();
    }

    /**
     * Runs its body once; loaded is set even when parsing fails, so a malformed title string
     * leaves both maps empty and is not parsed again.
     */
    private void ensureLoaded() {
        if (!loaded) {
            AppData appData = AppData.getInstance();
            showRegister = appData.isQuickLogin();
            enabled = appData.isReadWeixinName();
            showQuickLogin = appData.isSsSyncAfterLogin();
            cancelText = appData.getRegisterPageTitle();
            confirmText = appData.getRegisterButtonText();
            String loginPageTitle = appData.getLoginPageTitle();
            if (!TextUtils.isEmpty(loginPageTitle)) {
                try {
                    // Expected shape is
                    // {"dialog_title":{scene:title,...},"quick_dialog_title":{scene:title,...}};
                    // either part may be missing and is then simply skipped.
                    JSONObject titleObj = new JSONObject(loginPageTitle);
                    JSONObject dialogTitleObj = titleObj.optJSONObject("dialog_title");
                    if (dialogTitleObj != null) {
                        parseTitles(dialogTitleObj, dialogTitles);
                    }
                    dialogTitleObj = titleObj.optJSONObject("quick_dialog_title");
                    if (dialogTitleObj != null) {
                        parseTitles(dialogTitleObj, quickDialogTitles);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            loaded = true;
        }
    }

    /**
     * Copies every key of the object into dest, replacing existing entries for the same key;
     * values go through optString, so non-string values are stored in string form.
     */
    private void parseTitles(JSONObject obj, Map<String, String> dest) {
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = obj.optString(key);
            dest.put(key, value);
        }
    }
}
