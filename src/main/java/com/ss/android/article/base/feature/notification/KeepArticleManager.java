/*
 * Keeps a rotating list of feed articles and their decoded images for a notification, refreshing
 * it from the network on a time budget. downloadArticles replaces the whole list, while getArticle
 * steps through it, asks for a preload once over half the entries are marked read, and drops the
 * oldest batch as the index runs ahead. Network callbacks parse and persist the JSON, then post
 * messages; handleMsg appends preloaded batches, loads bitmaps, notifies the listener and re-arms
 * the alarm on the main looper. The last good response and fetch time are saved to shared
 * preferences so loadArticlesFromCache can rebuild the list later.
 */
package com.ss.android.article.base.feature.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.article.common.helper.KeepNotificationHelper;
import com.bytedance.article.common.model.notification.KeepArticle;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.image.FrescoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies article data and their images for the keep notification.
 */
public class KeepArticleManager implements WeakHandler.IHandler {

    private static final String TAG = "Keep ArticleManager";

    /**
     * Single shared instance, created lazily under getInstance's lock.
     */
    private static KeepArticleManager instance;

    /**
     * Articles in display order. Starts as a synchronized view over cachedArticles; full downloads
     * and cache loads replace it with a newly parsed list, and preloads append to it.
     */
    private List<KeepArticle> articles;

    /**
     * Positions in articles marked read through markCurrentRead; its size drives the preload
     * trigger, trimming shifts it down and a full replace empties it.
     */
    private HashSet<Integer> readIndexes;

    /**
     * Decoded images keyed by image URL, filled by fetchBitmaps and pruned per article when
     * articles are trimmed or replaced.
     */
    private ConcurrentHashMap<String, Bitmap> bitmapCache;
    private ArrayList<KeepArticle> cachedArticles;

    private Context context;
    /**
     * Number of articles asked for per request, also the batch size dropped by trimming and the
     * unit of the preload cap of twice this many.
     */
    private int fetchCount;
    /**
     * Minimum gap between full downloads on mobile data, and the alarm delay there, in
     * milliseconds.
     */
    private long mobileIntervalMs;
    private long wifiIntervalMs;
    /**
     * Delivers posted messages to handleMsg on the main looper, so listener calls, preload appends
     * and alarm changes run on the main thread.
     */
    private Handler handler = new WeakHandler(Looper.getMainLooper(), this);
    private ArticleListener listener;
    private KeepArticleApi api;
    private SharedPreferences preferences;
    /**
     * Wall-clock time of the last persisted fetch in milliseconds; 0 when none is saved, which
     * makes the first elapsed time large enough to pass any interval check.
     */
    private long lastFetchTime;
    /**
     * Position of the article last returned by getArticle.
     */
    private int currentIndex;

    /**
     * Told to refresh after full downloads and whenever a download is skipped or its request
     * fails; not called for preloads or cache restores.
     */
    public interface ArticleListener {
        void onArticlesUpdated();
    }

    private KeepArticleManager(Context context) {
        // The application context is kept because the instance is held in a static field for the
        // life of the process.
        this.context = context.getApplicationContext();
        cachedArticles = new ArrayList<>();
        articles = Collections.synchronizedList(cachedArticles);
        bitmapCache = new ConcurrentHashMap<>();
        currentIndex = 0;
        readIndexes = new HashSet<>();
        // Settings hold seconds; multiplying by 1000L gives milliseconds in long arithmetic, e.g.
        // 1800 becomes 1,800,000 ms.
        mobileIntervalMs = KeepNotificationSettings.getRefreshMobileInterval(
                context)*1000L;
        wifiIntervalMs = KeepNotificationSettings.getRefreshWifiInterval(
                context)*1000L;
        fetchCount = KeepNotificationSettings.getRefreshCount(context);
        preferences = this.context.getSharedPreferences("keep_article_sp", Context
                .MODE_PRIVATE);
        lastFetchTime = preferences.getLong("last_fetch_time", 0);
        api = RetrofitUtils.a(RetrofitUtils.a("https://feeds.example", null, null),
                KeepArticleApi.class);
        FrescoUtils.initFrescoLib(this.context, false);
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the context of the first
     * call is the one used.
     */
    public static synchronized KeepArticleManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeepArticleManager(context);
        }
        return instance;
    }

    public void setListener(ArticleListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the next article for the given direction, or null when nothing can be loaded or an
     * index step fails. An empty list is first refilled from preferences; if nothing is saved, a
     * download starts and null is returned now. NOTIFICATION_TYPE_NORMAL moves forward and wraps
     * from the last entry to 0, EMPTY_NOTIFICATION_TYPE moves backward and wraps from 0 to the
     * end, and any other value returns the current article again.
     */
    public KeepArticle getArticle(int direction) {
        if (articles.isEmpty()) {
            Logger.d(TAG, "empty article list");
            if (!loadArticlesFromCache()) {
                return null;
            }
        }
        try {
            // Length is taken before trimming, so the read-half test below uses the untrimmed
            // size.
            int length = articles.size();
            // Fetch more articles once more than half of the list has been read.
            if (readIndexes.size() > (length/2)) {
                Logger.d(TAG, "read half");
                handler.sendEmptyMessage(KeepArticleManager.MSG_FETCH_MORE);
            }
            // Drop the oldest batch once the current index passes 1.5 * fetchCount
            if (currentIndex > (1.5 * fetchCount)) {
                trimArticles();
                currentIndex -= fetchCount;
            }
            if (direction == KeepNotificationHelper.NOTIFICATION_TYPE_NORMAL) {
                if (currentIndex < length - 1) {
                    currentIndex ++;
                } else {
                    currentIndex = 0;
                }
            } else if (direction == KeepNotificationHelper.EMPTY_NOTIFICATION_TYPE) {
                if (currentIndex > 0) {
                    currentIndex --;
                } else {
                    currentIndex = length - 1;
                }
            }
            // currentIndex is not reset when the list is replaced, so an index past the end of a
            // shorter list throws here and the catch turns it into null.
            return articles.get(currentIndex);
        } catch (Exception e) {
            Logger.d(TAG, "error get article:" + e.toString());
            return null;
        }
    }

    /**
     * Returns the cached bitmap for the URL, or null when the URL is null, the cache is empty or
     * this URL has not been decoded yet; it never starts a download.
     */
    public Bitmap getBitmap(String imageUrl) {
        if (imageUrl != null && !bitmapCache.isEmpty()) {
            return bitmapCache.get(imageUrl);
        }
        return null;
    }

    /**
     * Invoke API to fetch articles from Internet
     */
    public void downloadArticles() {
        // With lastFetchTime 0 the elapsed time equals the current epoch time, so a first run
        // always fetches.
        long timeElapsed = System.currentTimeMillis() - lastFetchTime;
        Logger.d(TAG, "downloadArticles:" + (timeElapsed / 1000) +" seconds since last fetch time");
        // Every early return posts MSG_UPDATE_ART_NONE so the listener is still told to refresh
        // with the existing list. For example, on Wi-Fi with a 600 s interval and a fetch 400 s
        // ago, no request is made.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.d(TAG, "network not available");
            handler.sendEmptyMessage(MSG_UPDATE_ART_NONE);
            return;
        } else if (NetworkUtils.isWifi(context)) {
            Logger.d(TAG, "network wifi");
            if (timeElapsed < wifiIntervalMs) {
                Logger.d(TAG, "no need to fetch");
                handler.sendEmptyMessage(MSG_UPDATE_ART_NONE);
                return;
            }
        } else {
            Logger.d(TAG, "network mobile");
            if (timeElapsed < mobileIntervalMs) {
                Logger.d(TAG, "no need to fetch");
                handler.sendEmptyMessage(MSG_UPDATE_ART_NONE);
                return;
            }
        }
        Call<String> call = api.fetchArticles(fetchCount);
        call.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                Logger.d(TAG, throwable.toString());
                // Failures only notify the listener; lastFetchTime is left alone, so the next call
                // tries again.
                handler.sendEmptyMessage(MSG_UPDATE_ART_NONE);
            }

            @Override
            public void onResponse(Call<String> call,
                    SsResponse<String> resp) {
                JSONObject totalJson = null;
                JSONArray dataArray;
                try {
                    totalJson = new JSONObject(resp.body());
                    int errorNo = totalJson.optInt("err_no");
                    String errorMsg = totalJson.optString("err_msg");
                    // Both err_no 0 and err_msg exactly "success" are required; anything else
                    // aborts without touching the list or notifying the listener.
                    if (errorNo != 0 || !errorMsg.equals("success")) {
                        Logger.d(TAG, "err_no:" + errorNo + " err_msg:" + errorMsg);
                        return;
                    }
                    dataArray = totalJson.optJSONArray("data");
                    // A full download replaces the whole list. A preload appends instead.
                    // Remove the old bitmaps not used anymore
                    clearUnusedBitmaps();
                    articles = parseArticles(dataArray);
                } catch (JSONException e) {
                    Logger.d(TAG, e.toString());
                    return;
                }
                // An empty parsed batch stops here, so nothing is persisted and no message is
                // posted.
                if (articles == null || articles.isEmpty()) {
                    return;
                }
                // The whole response JSON is saved with the fetch time; loadArticlesFromCache
                // parses it later and the interval checks measure from this time.
                lastFetchTime = System.currentTimeMillis();
                preferences.edit()
                    .putString("key_keep_article", totalJson.toString())
                    .putLong("last_fetch_time", lastFetchTime)
                    .apply();
                // Bitmap loading, the listener call and alarm re-arming are left to handleMsg on
                // the main looper.
                handler.sendEmptyMessage(MSG_UPDATE_ALL);
            }
        });
    }

    /**
     * Builds one KeepArticle per array element in array order; each element is cast to JSONObject,
     * and absent fields become empty strings or 0 through the opt getters.
     */
    private List<KeepArticle> parseArticles(JSONArray json) {
        List<KeepArticle> articles = new ArrayList<>();
        for (int i = 0; i < json.length(); i ++) {
            JSONObject jsonItem = (JSONObject) json.opt(i);
            KeepArticle article = new KeepArticle();
            article.author = jsonItem.optString("author");
            article.comment = jsonItem.optInt("comment");
            article.title = jsonItem.optString("title");
            article.imageUrl = jsonItem.optString("image_url");
            article.schema = jsonItem.optString("schema");
            articles.add(article);
        }
        return articles;
    }

    /**
     * Invoke API when articles are about to run out.
     */
    private void fetchPreloadArticles() {
        Logger.d(TAG, "fetchPreloadArticles");
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.d(TAG, "network not available");
            return;
        } else {
            // Caps the list at twice fetchCount, e.g. 20 articles for a count of 10, so repeated
            // read-half triggers stop adding batches.
            if (articles.size() >= 2 * fetchCount) {
                Logger.d(TAG, "enough articles");
                return;
            }
            Call<String> call = api.fetchArticles(fetchCount);
            call.enqueue(new Callback<String>() {

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    // Failures are only logged; the read-half test in the next getArticle call
                    // posts another preload request.
                    Logger.d(TAG, throwable.toString());
                }

                @Override
                public void onResponse(Call<String> call,
                        SsResponse<String> resp) {
                    JSONObject totalJson = null;
                    JSONArray dataArray;
                    List<KeepArticle> preloadArticles;
                    try {
                        totalJson = new JSONObject(resp.body());
                        int errorNo = totalJson.optInt("err_no");
                        String errorMsg = totalJson.optString("err_msg");
                        if (errorNo != 0 || !errorMsg.equals("success")) {
                            Logger.d(TAG, "err_no:" +
                                    errorNo + " err_msg:" + errorMsg);
                            return;
                        }
                        dataArray = totalJson.optJSONArray("data");
                        preloadArticles = KeepArticleManager.this.parseArticles
                                (dataArray);
                    } catch (JSONException e) {
                        Logger.d(TAG, e.toString());
                        return;
                    }
                    if (preloadArticles == null || preloadArticles.isEmpty()) {
                        return;
                    }
                    // Only this batch's JSON is saved, so a later loadArticlesFromCache restores
                    // just the preloaded articles, not the whole appended list.
                    lastFetchTime = System.currentTimeMillis();
                    preferences.edit()
                        .putString("key_keep_article", totalJson.toString())
                        .putLong("last_fetch_time", lastFetchTime)
                        .apply();
                    // The batch travels in msg.obj and is appended in handleMsg, so appends happen
                    // on the main looper.
                    handler.obtainMessage(MSG_UPDATE_ART, preloadArticles).sendToTarget();
                }
            });
        }
    }

    // Message to handle
    private static final int MSG_UPDATE_ART_NONE = 205;
    /**
     * Message codes for handleMsg; each handled code must stay distinct from the others.
     */
    private static final int MSG_UPDATE_ALL = 200;
    private static final int MSG_UPDATE_ART = 202;
    private static final int MSG_FETCH_MORE = 203;
    private static final int MSG_UPDATE_ART_SAVED = 206;

    /**
     * MSG_UPDATE_ALL follows a full download and loads images, notifies the listener and re-arms
     * the alarm. MSG_UPDATE_ART appends a preloaded batch and reloads images and the alarm without
     * notifying the listener. MSG_FETCH_MORE starts a preload, MSG_UPDATE_ART_NONE only notifies
     * the listener, and MSG_UPDATE_ART_SAVED only loads images for a list restored from
     * preferences.
     */
    @Override
    public void handleMsg(Message msg) {
        if (MSG_UPDATE_ALL == msg.what) {
            fetchBitmaps();
            listener.onArticlesUpdated();
            // Cancelling first and then scheduling leaves a single pending fetch timed from now.
            cancelAlarmFetch();
            scheduleAlarmFetch();
        } else if (MSG_UPDATE_ART == msg.what) {
            articles.addAll((List<KeepArticle>) msg.obj);
            fetchBitmaps();
            cancelAlarmFetch();
            scheduleAlarmFetch();
        } else if (MSG_FETCH_MORE == msg.what) {
            fetchPreloadArticles();
        } else if (MSG_UPDATE_ART_NONE == msg.what) {
            listener.onArticlesUpdated();
        } else if (MSG_UPDATE_ART_SAVED == msg.what) {
            fetchBitmaps();
        }
    }

    /**
     * Makes sure every article with an image URL gets a decoded bitmap. Cached URLs are skipped;
     * an image FrescoUtils reports as downloaded is decoded from its disk file at once, and any
     * other starts a download whose callback decodes that disk file and caches it. A null decode
     * is skipped, so that URL is tried again on the next call.
     */
    private void fetchBitmaps() {
        Logger.d(TAG, "fetchBitmaps");
        for (KeepArticle article : articles) {
            final String imageUrl = article.imageUrl;
            if (!TextUtils.isEmpty(imageUrl)) {
                if (bitmapCache.containsKey(imageUrl)) {
                    continue;
                }
                final Uri uri = Uri.parse(imageUrl);
                if (FrescoUtils.isImageDownloaded(uri)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(FrescoUtils.getCachedImageOnDisk(uri).getPath());
                    if (bitmap == null) {
                        continue;
                    }
                    bitmapCache.put(imageUrl, bitmap);
                    continue;
                }
                FrescoUtils.downLoadImage(uri, new BaseBitmapDataSubscriber() {

                    // The delivered result is not stored; the cached bitmap is decoded from the
                    // disk file, and nothing is cached if the image is not reported as downloaded.
                    @Override
                    protected void onNewResultImpl(Bitmap result) {
                        if (!FrescoUtils.isImageDownloaded(uri)) {
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(FrescoUtils.getCachedImageOnDisk(uri).getPath());
                        if (bitmap == null) {
                            return;
                        }
                        bitmapCache.put(imageUrl, bitmap);
                    }

                    // Failures are only logged; the URL stays uncached and is tried again on the
                    // next fetchBitmaps call.
                    @Override
                    protected void onFailureImpl(
                            DataSource<CloseableReference<CloseableImage>> dataSource) {
                        Logger.d(TAG, "image fail:" + imageUrl);
                    }

                });
            }
        }
    }

    /**
     * Drops the first fetchCount articles and their bitmaps, then shifts read positions down by
     * fetchCount and discards those that fall below 0. For fetchCount 10, read positions {3, 12,
     * 15} become {2, 5}.
     */
    private void trimArticles() {
        Logger.d(TAG, "shorten list");
        try {
            for (int i = 0; i < fetchCount; i ++) {
                KeepArticle article = articles.get(i);
                if (article == null) {
                    continue;
                }
                final String imageUrl = article.imageUrl;
                if (!TextUtils.isEmpty(imageUrl)) {
                    bitmapCache.remove(imageUrl);
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "error remove bitmap:" + e.toString());
        }
        // Clearing the subList view removes the entries from articles itself; it throws when the
        // list is shorter than fetchCount.
        articles.subList(0, fetchCount).clear();

        HashSet<Integer> trimReadIndexes = new HashSet<>();
        for (Integer i : readIndexes) {
            int trimI = i - fetchCount;
            if (trimI >= 0) {
                trimReadIndexes.add(trimI);
            }
        }
        readIndexes = trimReadIndexes;
    }

    /**
     * Before a full download replaces the list, removes the bitmap of every current article and
     * empties the read positions, which refer to the old list. Images shared with the new batch
     * are removed too and are loaded again by fetchBitmaps.
     */
    private void clearUnusedBitmaps() {
        Logger.d(TAG, "clearUnuseBitmap");
        if (!articles.isEmpty()) {
            try {
                for (KeepArticle article : articles) {
                    if (article == null) {
                        continue;
                    }
                    final String imageUrl = article.imageUrl;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        bitmapCache.remove(imageUrl);
                    }
                }
            } catch (Exception e) {
                Logger.d(TAG, "error remove bitmap:" + e.toString());
            }
        }
        // As each round of articles are cleared,
        // readIndexes should be cleared accordingly
        clearReadIndexes();
    }

    /**
     * Rebuilds articles from the last saved response. A missing entry, read as the "error"
     * default, or unparsable JSON starts downloadArticles and returns false; on success the list
     * is replaced, MSG_UPDATE_ART_SAVED is posted to load images, and true is returned.
     */
    public boolean loadArticlesFromCache() {
        String json = preferences.getString("key_keep_article", "error");
        preferences.getLong("last_fetch_time", 0);
        if ("error".equals(json)) {
            downloadArticles();
            return false;
        } else {
            try {
                JSONArray jsonArray = new JSONObject(json).optJSONArray("data");
                articles = parseArticles(jsonArray);
                Logger.d(TAG, "article list from sp:" + articles.toString());
                handler.sendEmptyMessage(MSG_UPDATE_ART_SAVED);
            } catch (JSONException e) {
                Logger.d(TAG, e.toString());
                downloadArticles();
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the position, not the article, so the mark moves on trims and is dropped on full
     * replaces.
     */
    public void markCurrentRead() {
        readIndexes.add(currentIndex);
    }

    public void clearReadIndexes() {
        readIndexes.clear();
    }

    /**
     * Empties the list, images and read positions; currentIndex, lastFetchTime and the saved JSON
     * are kept.
     */
    public void clearAll() {
        Logger.d(TAG, "clear article and bitmap Cache");
        articles.clear();
        bitmapCache.clear();
        clearReadIndexes();
    }

    /**
     * Sets a one-shot RTC alarm that starts KeepNotificationService with the fetch action after
     * the Wi-Fi or mobile interval. Without a network no alarm is set. RTC does not wake a
     * sleeping device, so the alarm may fire late.
     */
    public void scheduleAlarmFetch() {
        Logger.d(TAG, "setNextAlarmFetch");
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, KeepNotificationService.class);
        intent.setAction("notification.action.fetch.article");
        // cancelAlarmFetch builds the same service, action and request code, so both refer to one
        // PendingIntent; FLAG_CANCEL_CURRENT replaces any existing one.
        PendingIntent pIntent = PendingIntent.getService(context,
                KeepNotificationHelper.REQUEST_CODE_USER_DISABLE, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.d(TAG, "network not available");
            return;
        } else if (NetworkUtils.isWifi(context)) {
            Logger.d(TAG, "network wifi");
            manager.set(AlarmManager.RTC, System.currentTimeMillis
                    () + wifiIntervalMs, pIntent);
        } else {
            Logger.d(TAG, "network mobile");
            manager.set(AlarmManager.RTC, System.currentTimeMillis
                    () + mobileIntervalMs, pIntent);
        }
    }

    /**
     * Cancels the pending fetch alarm by rebuilding the matching PendingIntent; nothing happens
     * when none is set.
     */
    public void cancelAlarmFetch() {
        Logger.d(TAG, "cancelAlarmFetch");
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, KeepNotificationService.class);
        intent.setAction("notification.action.fetch.article");
        PendingIntent pIntent = PendingIntent.getService(context,
                KeepNotificationHelper.REQUEST_CODE_USER_DISABLE, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pIntent);
    }

    /**
     * Size of the current list, including any appended preload batches.
     */
    public int getArticleCount() {
        return articles.size();
    }
}
