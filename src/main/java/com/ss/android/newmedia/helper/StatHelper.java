/*
 * Page events pass through sendTracked, which reports only when a track key was set and a WebView
 * is given. The ad reports are sent regardless of the track key. Between calls the object gathers
 * state: the origin URL of the latest page start, a count of history steps, every URL followed,
 * and the creation time from which the stay is measured.
 */
package com.ss.android.newmedia.helper;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ss.android.common.lib.MobClickCombiner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics of one web page visit: load times, errors and the links followed. Page events with
 * a track key and the ad stay/close reports go out as "wap_stat" events.
 */
public class StatHelper {
    /**
     * Stays null until setTrackKey runs, and until then page events are dropped.
     */
    private String mTrackKey;
    /**
     * elapsedRealtime is monotonic, so stay times are not skewed by wall clock changes.
     */
    private final long mCreateTime = SystemClock.elapsedRealtime();
    /**
     * Zero means no page start is waiting for its finish.
     */
    private long mPageStartTime;
    private String mOriginUrl;
    /**
     * Counts history updates that are not reloads, and is reported as page_count.
     */
    private int mHistoryCount;
    /**
     * Holds every non-empty URL, repeats included, in the order followed.
     */
    private final JSONArray mJumpUrls = new JSONArray();

    /**
     * The "webview_track_key" query parameter of the url, or null.
     */
    public static String extractTrackKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            // Opaque URIs such as mailto: or javascript: have no query, and Uri.getQueryParameter
            // throws on them, so they yield null.
            return uri.isHierarchical() ? uri.getQueryParameter("webview_track_key") : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void setTrackKey(String trackKey) {
        mTrackKey = trackKey;
    }

    /**
     * Any call resets the start time and origin, frames included, since isMainFrame is not
     * checked.
     */
    public void onPageStarted(WebView view, String url, boolean isMainFrame, String originUrl) {
        mPageStartTime = SystemClock.elapsedRealtime();
        mOriginUrl = originUrl;
    }

    public void onPageFinished(WebView view, String url) {
        if (mPageStartTime <= 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - mPageStartTime;
        // Resetting to zero makes a second finish for the same start report nothing. A start at
        // 5000 ms and a finish at 6200 ms reports 1200.
        mPageStartTime = 0;
        sendTracked(view, "load_finish", url, duration);
    }

    public void onReceivedError(WebView view, int errorCode, String failingUrl) {
        // The error code is sent as the event's value.
        sendTracked(view, "load_error", failingUrl, errorCode);
    }

    public void onUrlLoading(WebView view, String url) {
        trackUrl(view, url);
    }

    public void trackUrl(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            mJumpUrls.put(url);
        }
    }

    public void onHistoryUpdated(WebView view, String url, boolean isReload) {
        if (!isReload) {
            mHistoryCount++;
        }
    }

    public void reportAdStay(Context context, long adId, String logExtra) {
        JSONObject extra = adExtra(logExtra);
        // The ad id and the time since creation are the event's two numbers. Created at 10000 ms
        // and reported at 25000 ms gives 15000.
        MobClickCombiner.onEvent(context, "wap_stat", "stay_page", adId,
                SystemClock.elapsedRealtime() - mCreateTime, extra);
    }

    public void reportAdClose(Context context, long adId, String logExtra) {
        JSONObject extra = adExtra(logExtra);
        try {
            extra.put("page_count", mHistoryCount);
            extra.put("jump_urls", mJumpUrls);
        } catch (JSONException ignored) {
        }
        MobClickCombiner.onEvent(context, "wap_stat", "close", adId, 0, extra);
    }

    private JSONObject adExtra(String logExtra) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("is_ad_event", "1");
            // putOpt skips null values, so a missing log_extra or origin leaves its key out.
            extra.putOpt("log_extra", logExtra);
            extra.putOpt("origin_url", mOriginUrl);
        } catch (JSONException ignored) {
        }
        return extra;
    }

    private void sendTracked(WebView view, String label, String url, long value) {
        if (TextUtils.isEmpty(mTrackKey) || view == null) {
            return;
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("track_key", mTrackKey);
            extra.putOpt("url", url);
        } catch (JSONException ignored) {
        }
        // The label is the event tag. The duration or error code is the first number, and the
        // second is always 0.
        MobClickCombiner.onEvent(view.getContext(), "wap_stat", label, value, 0, extra);
    }
}
