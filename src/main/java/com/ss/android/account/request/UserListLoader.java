/*
 * Base for paged lists of user entries fetched as JSON. fetchPage builds the request URL from the
 * page size, a cache token or an offset, and any subclass parameters. It then checks the API
 * message and turns each element of the array under listKey into an item through parseItem. Lists
 * that require login also listen for account changes: logging out cancels any running load, clears
 * the list and reports error 105. A 105 from the server on a non-refresh load clears the session.
 */
package com.ss.android.account.request;

import android.content.Context;
import android.net.Uri;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.account.SpipeData;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户列表，适用于每一项的内容都是以用户信息为主的列表。
 */
public abstract class UserListLoader<T> extends ListManager<T> implements AccountRefreshListener {
    /**
     * Names the JSON array inside data that holds the list entries.
     */
    final String listKey;
    protected final String url;
    protected final boolean requiresLogin;
    final SpipeData accountManager;

    protected UserListLoader(Context context, String url, String listKey, boolean requiresLogin) {
        super(context);
        this.url = url;
        this.listKey = listKey;
        this.accountManager = SpipeData.getInstance();
        accountManager.addAccountRefreshListener(this);
        this.requiresLogin = requiresLogin;
    }

    /**
     * Bumping requestSeq makes the result of the running load carry an older seq, so the session
     * check in onLoadResult skips it.
     */
    public void onAccountRefresh(boolean login, int platform) {
        if (!accountManager.isLoggedIn()) {
            if (requiresLogin) {
                if (loading) {
                    loading = false;
                    requestSeq++;
                }
                reset();
                notifyListeners(true, 105);
            } else {
                notifyListeners(false, 0);
            }
        } else {
            notifyListeners(false, 0);
        }
    }

    @Override
    protected void onLoadResult(int seq, boolean refresh, ListResult<T> result) {
        // Only the current request counts, and only for a load that is not a refresh, so a stale
        // or refreshing 105 leaves the session alone.
        if (seq == requestSeq) {
            if (!refresh && result.errorCode == 105) {
                //NOTE: 后台认为session expired
                if (accountManager != null) {
                    accountManager.clearSession();
                }
            }
        }

        super.onLoadResult(seq, refresh, result);
    }

    @Override
    protected void load(boolean forceRefresh) {
        // Same as requiresLogin && !isLoggedIn(). A logged-out user of a login-only list gets the
        // reset and error 105 instead of a request.
        if (requiresLogin && !(requiresLogin && accountManager.isLoggedIn())) {
            onAccountRefresh(false, 0);
        } else {
            super.load(forceRefresh);
        }
    }

    protected abstract T parseItem(JSONObject json) throws JSONException;

    /**
     * Runs after count and cache_token or offset are added, so anything appended must start with
     * "&".
     */
    protected void appendParams(StringBuilder url) {
    }

    @Override
    protected boolean fetchPage(boolean refresh, String lastCursor, int lastCount,
            ListResult<T> result) throws Throwable {
        StringBuilder url = new StringBuilder(this.url);

        // No network sets error 12 and returns before any request is built.
        NetworkType network = NetworkUtils.getNetworkType(this.appContext);
        if (network == NetworkType.NONE) {
            result.errorCode = 12;
            return false;
        }

        // Falls back to 20 when the value is zero or negative.
        int count = getRetryInterval(true, network);
        if (count <= 0) {
            count = 20;
        }

        url.append("?count=");
        url.append(count);

        // For example, a base URL of ".../list" on a non-refresh load with lastCount 40 and count
        // 20 becomes ".../list?count=20&offset=40"; a refresh sends cache_token instead, and only
        // when lastCursor is non-empty.
        if (refresh) {
            if (!StringUtils.isEmpty(lastCursor)) {
                url.append("&cache_token=");
                url.append(Uri.encode(lastCursor));
            }
        } else {
            url.append("&offset=");
            url.append(lastCount);
        }

        appendParams(url);

        String response = NetworkUtils.executeGet(200 * 1024, url.toString());
        if (StringUtils.isEmpty(response)) {
            return false;
        }

        // getString and getJSONObject throw when message or data is missing; the JSONException
        // propagates to the caller of fetchPage.
        JSONObject json = new JSONObject(response);
        String message = json.getString("message");
        JSONObject data = json.getJSONObject("data");
        if (!"success".equals(message)) {
            if ("error".equals(message)) {
                // Only an "error" message whose data.name is "session_expired" yields 105; every
                // other failure is logged and returns false without setting an error code.
                if ("session_expired".equals(data.optString("name"))) {
                    result.errorCode = 105;
                    return false;
                }
            }
            Logger.w("UserListManager", "get user list failed: " + response);
            return false;
        }

        JSONArray items = data.getJSONArray(listKey);
        List<T> parsedItems = new ArrayList<>();
        for (int i = 0, n = items.length(); i < n; i++) {
            JSONObject item = items.getJSONObject(i);
            // A null from parseItem drops that element, so result.items can be shorter than the
            // array.
            T t = parseItem(item);
            if (t != null) {
                parsedItems.add(t);
            }
        }

        result.items = parsedItems;
        // Missing keys give the optX defaults: "" for strings, 0 for numbers and false for the two
        // booleans.
        result.nextCursor = data.optString("cache_token");
        result.total = data.optInt("total_cnt");
        result.hasMore = AbsApiThread.optBoolean(data, "has_more", false);
        result.itemFlags = data.optInt("new_count");
        result.index = data.optInt("contacts_count");
        result.flagged = AbsApiThread.optBoolean(data, "is_first", false);
        result.timestamp = data.optLong("last_timestamp");
        result.pageToken = data.optString("cursor");
        result.offset = data.optInt("anonymous_followers", 0);
        result.limit = data.optInt("visit_device_count", 0);
        result.nextCount = data.optInt("visit_count_recent", 0);
        result.pageCount = data.optInt("visit_count_total", 0);

        return true;
    }
}
