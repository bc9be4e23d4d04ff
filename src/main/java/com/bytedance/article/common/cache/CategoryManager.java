/*
 * Keeps the feed's categories in several LinkedHashMaps keyed by category name, where insertion
 * order is display order: the full catalogue, the subscribed set, and smaller groups (download,
 * tip-new, misc, newly subscribed). The singleton first reads the saved JSON lists from
 * AppPreferences on a background thread. It hands them to a main-looper WeakHandler, which applies
 * them, marks the data loaded, notifies listeners and starts a server sync. The sync runs on its
 * own thread with a snapshot, and its result comes back through the same handler, where results
 * with an old sequence number are dropped. After changes, the subscribed, download, tip-new and
 * newly-subscribed name lists are written back as JSON arrays by an AsyncTask.
 */
package com.bytedance.article.common.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.article.common.model.feed.Category;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.http.legacy.message.HttpHeaderItem;
import com.ss.android.newmedia.helper.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so that the results of background loading and syncing are
 * applied in handleMsg on the main looper, not on the worker threads that produced them.
 */
public class CategoryManager implements WeakHandler.IHandler
{
    /**
     * Created lazily by the synchronized getInstance and kept for the life of the process.
     */
    private static CategoryManager instance;
    private AppData appConfig;
    private Category answerCategory;
    /**
     * List type 2. It is filled by updateCategoryMap from names found in the catalogue, and
     * readLocalData supplies answer_feed and news_hot as the stored default.
     */
    public final Map<String, Category> downloadCategories = new LinkedHashMap();
    private final Context context;
    /**
     * Bound to the main looper, so messages 10, 11 and 100 posted from worker threads are handled
     * on the main thread.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Index in the subscribed list where addCategory inserts when asked to. A value outside 0 to
     * size-1, such as the initial -1, makes it append instead.
     */
    private int insertIndex = -1;
    private long lastNotifyTime = 0L;
    /**
     * Time of the last successful server refresh, compared in refresh against the one-hour or
     * two-hour interval. A failed response copies a refreshTime of 0 here.
     */
    private long lastRefreshTime = 0L;
    /**
     * Start time of the last sync begun with the network up; refresh allows at most one request
     * per 30 seconds from it.
     */
    private long lastRequestTime = 0L;
    WeakContainer<CategoryListener> listeners = new WeakContainer();
    private boolean loaded = false;
    private boolean loading = false;
    public final Map<String, Category> miscCategories = new LinkedHashMap();
    /**
     * Incremented by each sync and copied into its SyncState; handleResponse ignores any state
     * whose seq no longer matches.
     */
    private int requestSeq = 0;
    public final Map<String, Category> subNewCategories = new LinkedHashMap();
    /**
     * List type 1. persistCategories refuses to save it when empty, and setSubscribedCategories
     * ignores empty input.
     */
    public final Map<String, Category> subscribedCategories = new LinkedHashMap();
    /**
     * List type 3: categories the server flagged as new, collected by handleResponse.
     */
    public final Map<String, Category> tipCategories = new LinkedHashMap();
    /**
     * Category version sent to the server with each sync; set to "0" when local data is missing.
     */
    private String version;
    private String answerFeedKey = "answer_feed";
    /**
     * Copy of defaultCategories made in initDefaults; used as the subscription when neither stored
     * data nor the server provides one.
     */
    private final Map<String, Category> fallbackCategories = new LinkedHashMap();
    /**
     * Holds only the answer category after initDefaults; serialized as the default stored
     * catalogue in readLocalData.
     */
    private final Map<String, Category> defaultCategories = new LinkedHashMap();
    /**
     * Every known category except the answer category. After updateSubscribed, subscribed entries
     * come first, in subscription order.
     */
    private final Map<String, Category> allCategories = new LinkedHashMap();

    /**
     * Order matters here: answerCategory must exist before initDefaults copies it into the default
     * maps, and loadLocalDataAsync comes last because its worker thread reads those maps.
     */
    private CategoryManager(Context context)
    {
        // The application context is kept because this singleton outlives any single screen.
        this.context = context.getApplicationContext();
        this.appConfig = AppData.getInstance();
        this.answerCategory = new Category("answer_feed", context.getString(R.string.category_all), "");
        initDefaults();
        AppPreferences.getInstance().getString("category", "category_version", "0");
        loadLocalDataAsync();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two managers. The context only
     * matters on the first call.
     */
    public static synchronized CategoryManager getInstance(Context context)
    {
        if (instance == null)
            instance = new CategoryManager(context);
        return instance;
    }

    /**
     * The loaded and loading flags stop a second load while one is pending or done; handleMsg case
     * 100 is the only place that sets loaded and clears loading.
     */
    private void loadLocalDataAsync()
    {
        if ((this.loaded) || (this.loading))
            return;
        this.loading = true;
        Runnable loadTask = new Runnable()
        {
            @Override
            public void run()
            {
                CategoryManager.this.loadLocalData();
            }
        };
        // Runs loadLocalData off the calling thread, because reading and parsing preferences can
        // be slow.
        new ThreadPlus(loadTask, "Category-LoadLocalData-Thread", false).start();
    }

    /**
     * Runs on the worker thread. It reads only the two default maps and builds a separate
     * LocalCategoryData, which reaches the main thread as message 100.
     */
    private void loadLocalData()
    {
        LocalCategoryData localData = readLocalData();
        Message msg = this.handler.obtainMessage(100);
        msg.obj = localData;
        this.handler.sendMessage(msg);
    }

    /**
     * A null result changes nothing. If no catalogue was stored, the defaults are used. Otherwise
     * the stored catalogue replaces allCategories before the groups are rebuilt, because
     * updateSubscribed and updateCategoryMap look every name up in allCategories.
     */
    private void applyLocalData(LocalCategoryData localData)
    {
        if (localData == null)
            return;
        // With no stored catalogue, the subscription falls back to fallbackCategories and the
        // version becomes "0", so the next sync asks the server from scratch.
        if ((localData.categories == null) || (localData.categories.isEmpty()))
        {
            this.allCategories.putAll(this.defaultCategories);
            setSubscribedCategories(this.fallbackCategories);
            this.version = "0";
            return;
        }
        // tipNew is recomputed for each stored category: it is true only if the name is already in
        // tipCategories and not in the stored subscription.
        this.version = localData.version;
        Iterator iterator = localData.categories.values().iterator();
        while (iterator.hasNext())
        {
            Category category = (Category)iterator.next();
            category.tipNew = this.tipCategories.containsKey(category.categoryName);
            if (localData.subscribedList.contains(category.categoryName))
                category.tipNew = false;
        }
        this.allCategories.clear();
        this.allCategories.putAll(localData.categories);
        // Each group is rebuilt only from a non-empty stored list, so an empty list keeps whatever
        // the group already holds.
        if ((localData.subscribedList != null) && (!localData.subscribedList.isEmpty()))
            updateSubscribed(localData.subscribedList, false);
        if ((localData.downloadList != null) && (!localData.downloadList.isEmpty()))
            updateCategoryMap(2, localData.downloadList);
        if ((localData.tipNewList != null) && (!localData.tipNewList.isEmpty()))
            updateCategoryMap(3, localData.tipNewList);
        if ((localData.miscList != null) && (!localData.miscList.isEmpty()))
            updateCategoryMap(4, localData.miscList);
        if ((localData.subNewList != null) && (!localData.subNewList.isEmpty()))
            updateCategoryMap(5, localData.subNewList);
    }

    /**
     * Fills the target map from a server or stored JSON array. A null or empty array leaves the
     * map untouched; otherwise the map is cleared first. Items without a category or name,
     * repeated names and invalid categories are skipped. For example, two items both named "a"
     * keep only the first.
     */
    private static void parseCategories(Map<String, Category> categories, JSONArray jsonArray, boolean readTipNew)
        throws JSONException
    {
        if ((categories == null) || (jsonArray == null))
            return;
        int count = jsonArray.length();
        if (count <= 0)
            return;
        categories.clear();
        List<String> names = new ArrayList<>();
        for (int j = 0; j < count; j++)
        {
            JSONObject item = jsonArray.optJSONObject(j);
            if (item == null)
                continue;
            String categoryName = item.optString("category");
            String categoryId = item.optString("category_id");
            String concernId = item.optString("concern_id");
            String name = item.optString("name");
            // A name is recorded before validation, so a later item with the same name is skipped
            // even if the first one failed isValid.
            if ((!StringUtils.isEmpty(categoryName)) && (!StringUtils.isEmpty(name)) && (!names.contains(categoryName)))
            {
                names.add(categoryName);
                String description = item.optString("description");
                String iconUrl = item.optString("icon_url");
                int type = item.optInt("type");
                String webUrl = item.optString("web_url", null);
                Category category = new Category(categoryId, concernId, type, categoryName, name, description, iconUrl, webUrl);
                category.flags = item.optInt("flags");
                // Invalid categories are only logged; they are not put in the map.
                if (!category.isValid())
                    Logger.w("CategoryManager", "invalid category_item: " + type + " " + categoryName + " " + webUrl);
                else
                {
                    categories.put(categoryName, category);
                    // tipNew is read from the item only for server data (fetchCategories passes
                    // true). Stored data gets its tipNew from applyLocalData instead.
                    if (readTipNew)
                        category.tipNew = AbsApiThread.optBoolean(item, "", true);
                    category.defaultAdd = AbsApiThread.optBoolean(item, "default_add", false);
                }
            }
        }
    }

    /**
     * Saves one group as a JSON array of names. Types 1, 2, 3 and 5 map to the subscribed,
     * download, tip-new and newly-subscribed groups; any other type, including 4 (misc), is
     * ignored.
     */
    private void persistCategories(int listType)
    {
        Collection<String> names;
        switch (listType)
        {
        case 1:
            names = this.subscribedCategories.keySet();
            break;
        case 2:
            names = this.downloadCategories.keySet();
            break;
        case 3:
            names = this.tipCategories.keySet();
            break;
        case 5:
            names = this.subNewCategories.keySet();
            break;
        default:
            names = null;
            break;
        }
        if (names == null)
            return;
        // An empty subscription is never written. Instead an analytics event is logged and an
        // error toast is shown, so the stored list keeps its last non-empty value.
        if ((listType == 1) && (names.size() == 0))
        {
            MobClickCombiner.onEvent(this.context, "category", "pref_save_empty");
            ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.category_null_error));
            return;
        }
        // The names are serialized on the calling thread; only the preference write happens on the
        // AsyncTask.
        new SaveCategoryTask(listType).execute(new String[] { toJsonString(names) });
    }

    /**
     * Builds LocalCategoryData from stored preferences, with defaults for each key. For example,
     * on a first run nothing is stored: the catalogue comes from the default map's JSON, the
     * download list is [answer_feed, news_hot], and the subscription falls back to the fallback
     * names with version "0".
     */
    private LocalCategoryData readLocalData()
    {
        LocalCategoryData localData = new LocalCategoryData();
        JSONArray defaultArray = toJsonArray(this.defaultCategories.values());
        String defaultListJson = defaultArray != null ? defaultArray.toString() : null;
        String fallbackList = this.fallbackCategories.keySet().toString();
        // The default is null when defaultCategories is empty, because toJsonArray returns null
        // for an empty collection.
        String categoryListJson = AppPreferences.getInstance().getString("category", "category_list_v2", defaultListJson);
        String subscribeListJson = AppPreferences.getInstance().getString("category", "subscribe_list", "");
        JSONArray defaultDownloadList = new JSONArray();
        defaultDownloadList.put("answer_feed");
        defaultDownloadList.put("news_hot");
        String downloadListJson = AppPreferences.getInstance().getString("category", "download_list", defaultDownloadList.toString());
        String tipNewListJson = AppPreferences.getInstance().getString("category", "tip_new_list", null);
        String subNewListJson = AppPreferences.getInstance().getString("category", "sub_new_list", null);
        // default version: "2" without a stored version code, "1" when it differs from the current one
        String defaultVersion = "0";
        if (this.appConfig.getLastVersionCode() <= 0)
            defaultVersion = "2";
        else if (this.appConfig.getLastVersionCode() != this.appConfig.getStatusCode())
            defaultVersion = "1";
        localData.version = AppPreferences.getInstance().getString("category", "category_version", defaultVersion);
        if (!StringUtils.isEmpty(categoryListJson))
        {
            try
            {
                JSONArray categoryArray = new JSONArray(categoryListJson);
                parseCategories(localData.categories, categoryArray, false);
            }
            catch (Exception e)
            {
                Logger.e("CategoryManager", "exception in loadLocalData : " + e.toString());
            }
        }
        parseCategoryNames(subscribeListJson, localData.subscribedList);
        // Any stored catalogue version is dropped when no subscription was stored, because the
        // subscription came from the fallback.
        if (localData.subscribedList.isEmpty())
        {
            parseCategoryNames(fallbackList, localData.subscribedList);
            localData.version = "0";
        }
        parseCategoryNames(downloadListJson, localData.downloadList);
        parseCategoryNames(tipNewListJson, localData.tipNewList);
        parseCategoryNames(subNewListJson, localData.subNewList);
        if ((localData.subscribedList != null) && (localData.subscribedList.size() == 1))
            MobClickCombiner.onEvent(this.context, "category", "pref_read_empty");
        return localData;
    }

    /**
     * Appends names to the given list without clearing it, and skips empty names. On malformed
     * JSON it logs and keeps whatever was appended before the error.
     */
    private static void parseCategoryNames(String json, List<String> names)
    {
        if ((StringUtils.isEmpty(json)) || (names == null))
            return;
        try
        {
            JSONArray jsonArray = new JSONArray(json);
            int count = jsonArray.length();
            for (int j = 0; j < count; j++)
            {
                String name = jsonArray.getString(j);
                if (!StringUtils.isEmpty(name))
                    names.add(name);
            }
        }
        catch (Exception e)
        {
            Logger.w("CategoryManager", "" + e.toString());
        }
    }

    /**
     * Keeps the collection's iteration order. A null collection gives "[]", and an exception gives
     * "".
     */
    private static String toJsonString(Collection<String> names)
    {
        try
        {
            JSONArray jsonArray = new JSONArray();
            if (names != null)
            {
                Iterator iterator = names.iterator();
                while (iterator.hasNext())
                {
                    String name = (String)iterator.next();
                    jsonArray.put(name);
                }
            }
            return jsonArray.toString();
        }
        catch (Exception e)
        {
            Logger.w("CategoryManager", "" + e.toString());
            return "";
        }
    }

    /**
     * Returns null for a null or empty collection. If an exception occurs partway, it logs and
     * returns the array built so far.
     */
    private static JSONArray toJsonArray(Collection<Category> categories)
    {
        if ((categories == null) || (categories.isEmpty()))
            return null;
        JSONArray jsonArray = new JSONArray();
        try
        {
            Iterator iterator = categories.iterator();
            while (iterator.hasNext())
            {
                JSONObject json = toJson((Category)iterator.next());
                if (json != null)
                    jsonArray.put(json);
            }
        }
        catch (Exception e)
        {
            Logger.e("CategoryManager", "" + e.toString());
        }
        return jsonArray;
    }

    /**
     * Writes the keys that parseCategories reads back, plus url. An exception is swallowed and the
     * partly filled object is returned.
     */
    private static JSONObject toJson(Category category)
    {
        if (category == null)
            return null;
        JSONObject json = null;
        try
        {
            json = new JSONObject();
            json.put("category", category.categoryName);
            json.put("category_id", category.categoryId);
            json.put("concern_id", category.concernId);
            json.put("default_add", category.defaultAdd);
            json.put("description", category.description);
            json.put("flags", category.flags);
            json.put("icon_url", category.iconUrl);
            json.put("name", category.name);
            json.put("", category.tipNew);
            json.put("type", category.articleType);
            json.put("web_url", category.webUrl);
            json.put("url", category.url);
        }
        catch (Exception e)
        {
        }
        return json;
    }

    /**
     * The misc group is only cleared in memory, since persistCategories has no case for type 4.
     * The tip-new and newly-subscribed lists are saved as "[]".
     */
    private void resetTemporaryCategories()
    {
        this.tipCategories.clear();
        this.subNewCategories.clear();
        this.miscCategories.clear();
        persistCategories(3);
        persistCategories(5);
    }

    /**
     * The request gets a new sequence number and a snapshot of the subscription, so the worker
     * thread never touches the live maps.
     */
    private void syncWithServer()
    {
        this.requestSeq = (1 + this.requestSeq);
        final SyncState syncState = new SyncState(this.requestSeq);
        syncState.city = this.appConfig.getLocalCityName();
        syncState.version = this.version;
        syncState.categories.putAll(this.subscribedCategories);
        // lastRequestTime is stamped only when the network is up, so an attempt made offline does
        // not start the 30-second throttle in refresh.
        if (com.ss.android.common.util.NetworkUtils.isNetworkAvailable(this.context))
            this.lastRequestTime = System.currentTimeMillis();
        Runnable fetchTask = new Runnable()
        {
            @Override
            public void run()
            {
                CategoryManager.this.fetchCategories(syncState);
            }
        };
        new ThreadPlus(fetchTask, "CategoryList-Thread", true).start();
    }

    /**
     * Runs on the worker thread. On success, the raw array, version and refresh time are stored in
     * a single putAll before message 10 is posted. Every other outcome posts message 11 with an
     * error code: 18 for an empty response, a nonzero err_no or a missing data object, and the
     * value from NetUtils for a thrown exception.
     */
    private void fetchCategories(SyncState syncState)
    {
        int errorCode;
        try
        {
            String url = Constants.CATEGORY_URL;
            ArrayList<HttpHeaderItem> params = buildSyncParams(syncState);
            if (Logger.debug())
                Logger.d("CategoryManager", "refresh category now.");
            String response = NetworkUtils.executePost(-1, url, params);
            if (!StringUtils.isEmpty(response))
            {
                JSONObject json = new JSONObject(response);
                if (json.optInt("err_no") != 0)
                {
                    Logger.w("CategoryManager", "get category list error: " + response);
                }
                else
                {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null)
                    {
                        // refreshTime is set only on this path, so a failed SyncState keeps 0.
                        syncState.refreshTime = System.currentTimeMillis();
                        syncState.version = data.optString("version");
                        JSONArray categoryArray = data.optJSONArray("data");
                        parseCategories(syncState.categories, categoryArray, true);
                        HashMap<String, Object> prefs = new HashMap<>();
                        // The raw server array is stored under the catalogue key, and
                        // readLocalData parses it on the next start.
                        prefs.put(AppPreferences.buildKey("category", "category_list_v2"), categoryArray.toString());
                        prefs.put(AppPreferences.buildKey("category", "category_version"), syncState.version);
                        prefs.put(AppPreferences.buildKey("category", "refresh_time_v2"), Long.valueOf(syncState.refreshTime));
                        AppPreferences.getInstance().putAll("category", prefs);
                        syncState.errorCode = 0;
                        Message successMsg = this.handler.obtainMessage(10);
                        successMsg.obj = syncState;
                        this.handler.sendMessage(successMsg);
                        return;
                    }
                }
            }
            errorCode = 18;
        }
        catch (Throwable t)
        {
            errorCode = NetUtils.checkApiException(this.context, t);
        }
        syncState.errorCode = errorCode;
        Message failureMsg = this.handler.obtainMessage(11);
        failureMsg.obj = syncState;
        this.handler.sendMessage(failureMsg);
    }

    /**
     * Removing from the key set also removes the entry from syncState.categories, which is the
     * snapshot, not the live subscription. If only the answer category was subscribed, names
     * becomes empty, "categories" is sent as "[]" and the version is cleared to "".
     */
    private ArrayList<HttpHeaderItem> buildSyncParams(SyncState syncState)
    {
        ArrayList<HttpHeaderItem> params = new ArrayList<>();
        if (!StringUtils.isEmpty(syncState.city))
            params.add(new HttpHeaderItem("user_city", syncState.city));
        Collection<String> names = syncState.categories.keySet();
        names.remove(this.answerCategory.categoryName);
        if (names.isEmpty())
            MobClickCombiner.onEvent(this.context, "category", "sync_param_empty");
        String namesJson = toJsonString(names);
        // The version is sent empty whenever no names remain, so the server does not compare it
        // against an empty list.
        if (((StringUtils.isEmpty(namesJson)) && (StringUtils.isEmpty(syncState.version))) || (names.isEmpty()))
            syncState.version = "";
        params.add(new HttpHeaderItem("categories", namesJson));
        params.add(new HttpHeaderItem("version", syncState.version));
        params.add(new HttpHeaderItem("wenda_app_version", "15"));
        return params;
    }

    /**
     * Drops stale or null states first. On failure, lastRefreshTime becomes 0, so the next refresh
     * is not held back by the interval (the 30-second throttle still applies). On success, tip-new
     * categories are collected, the catalogue is merged and the subscription becomes the
     * default_add names.
     */
    private void handleResponse(boolean success, SyncState syncState)
    {
        if ((syncState == null) || (syncState.seq != this.requestSeq))
        {
            MobClickCombiner.onEvent(this.context, "category", "query_invalid");
            return;
        }
        this.lastRefreshTime = syncState.refreshTime;
        if (!success)
        {
            MobClickCombiner.onEvent(this.context, "category", "response_not_ok");
            return;
        }
        if ((syncState.categories == null) || (syncState.categories.isEmpty()))
        {
            MobClickCombiner.onEvent(this.context, "category", "response_empty");
            return;
        }
        // Categories marked default_add become the new subscription, and those marked tipNew are
        // added to tipCategories; tipCategories is saved later with persistCategories(3).
        List<String> defaultAddNames = new ArrayList<>();
        Iterator iterator = syncState.categories.values().iterator();
        while (iterator.hasNext())
        {
            Category category = (Category)iterator.next();
            if (category.defaultAdd)
                defaultAddNames.add(category.categoryName);
            if (category.tipNew)
                this.tipCategories.put(category.categoryName, category);
        }
        if (defaultAddNames.isEmpty())
            MobClickCombiner.onEvent(this.context, "category", "response_nothing_add");
        // The fallback names are used only when the server marked nothing default_add and nothing
        // is currently subscribed.
        if ((defaultAddNames.isEmpty()) && (this.subscribedCategories.isEmpty()))
            defaultAddNames.addAll(this.fallbackCategories.keySet());
        if (Logger.debug())
            Logger.d("CategoryManager", "handlerResponse--> category size " + syncState.categories.size());
        // Merges rather than replaces: catalogue entries missing from the response stay.
        this.allCategories.putAll(syncState.categories);
        this.version = syncState.version;
        this.answerFeedKey = syncState.answerFeedKey;
        // syncNow is false so that applying a response does not start another sync. If the list
        // holds no known names, the current subscription stays, because setSubscribedCategories
        // ignores an empty map.
        updateSubscribed(defaultAddNames, false);
        persistCategories(3);
        notifyRefresh(true);
        this.lastNotifyTime = 0L;
    }

    private void notifyChanged()
    {
        notifyRefresh(false);
    }

    /**
     * fromServer is true only when called from handleResponse; local loads and messages 100, 101
     * and 102 pass false. Null listener entries are skipped.
     */
    private void notifyRefresh(boolean fromServer)
    {
        if (Logger.debug())
            Logger.d("CategoryManager", "notifyRefresh");
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext())
        {
            CategoryListener listener = (CategoryListener)iterator.next();
            if (listener != null)
                listener.onRefresh(fromServer);
        }
    }

    /**
     * Called only by addCategory, with the category just added.
     */
    private void notifyCategoryChanged(Category category)
    {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext())
        {
            CategoryListener listener = (CategoryListener)iterator.next();
            if (listener != null)
                listener.onCategoryChanged(category);
        }
    }

    /**
     * Null or empty input is ignored, so the subscription cannot be emptied through this method.
     */
    private void setSubscribedCategories(Map<String, Category> categories)
    {
        if ((categories == null) || (categories.isEmpty()))
            return;
        this.subscribedCategories.clear();
        this.subscribedCategories.putAll(categories);
    }

    /**
     * Replaces one group with the given names, keeping their order. A name missing from the
     * catalogue is dropped unless it is the answer category's name. The group is then saved, which
     * does nothing for type 4.
     */
    private void updateCategoryMap(int listType, Collection<String> names)
    {
        if (names == null)
            return;
        Map<String, Category> target = null;
        switch (listType)
        {
        case 2:
            target = this.downloadCategories;
            break;
        case 3:
            target = this.tipCategories;
            break;
        case 4:
            target = this.miscCategories;
            break;
        case 5:
            target = this.subNewCategories;
            break;
        default:
            break;
        }
        if (target == null)
            return;
        target.clear();
        for (String name : names)
        {
            if (this.allCategories.containsKey(name))
            {
                target.put(name, this.allCategories.get(name));
                continue;
            }
            if (this.answerCategory.categoryName.equals(name))
                target.put(name, this.answerCategory);
        }
        persistCategories(listType);
    }

    /**
     * Rebuilds the subscription and the catalogue order from names. For example, with catalogue
     * {a,b,c,d} and names [c,a,x], the subscription becomes {c,a}, x is dropped, and the catalogue
     * becomes {c,a,b,d}. A name equal to the answer category's name is subscribed to
     * answerCategory.
     */
    private void updateSubscribed(Collection<String> names, boolean syncNow)
    {
        if (names == null)
            return;
        Map<String, Category> subscribed = new LinkedHashMap<>();
        for (String name : names)
        {
            if (this.allCategories.containsKey(name))
            {
                subscribed.put(name, this.allCategories.get(name));
                this.allCategories.remove(name);
                continue;
            }
            if (this.answerCategory.categoryName.equals(name))
                subscribed.put(name, this.answerCategory);
        }
        // subscribed categories first, then the remaining ones in their previous order
        Map<String, Category> ordered = new LinkedHashMap<>();
        ordered.putAll(subscribed);
        ordered.putAll(this.allCategories);
        this.allCategories.clear();
        this.allCategories.putAll(ordered);
        // The answer category can be subscribed but is kept out of the catalogue.
        this.allCategories.remove(this.answerCategory.categoryName);
        setSubscribedCategories(subscribed);
        persistCategories(1);
        if (syncNow)
            syncWithServer();
    }

    /**
     * Preference key for each list type. Type 0 is the catalogue key that fetchCategories also
     * writes; type 4 and unknown types have no key.
     */
    private String getPrefKey(int listType)
    {
        switch (listType)
        {
        case 0:
            return "category_list_v2";
        case 1:
            return "subscribe_list";
        case 2:
            return "download_list";
        case 3:
            return "tip_new_list";
        case 5:
            return "sub_new_list";
        default:
            return null;
        }
    }

    /**
     * The category is marked defaultAdd, put in the catalogue and moved to the chosen position in
     * the subscription. updateSubscribed then saves the subscription and starts a sync. Finally
     * the category joins the newly-subscribed group, which is saved, and listeners get
     * onCategoryChanged.
     */
    public void addCategory(Category category, boolean atInsertIndex)
    {
        if ((category == null) || (!category.isValid()))
            return;
        category.defaultAdd = true;
        this.allCategories.put(category.categoryName, category);
        List<String> subscribedNames = new LinkedList<>();
        subscribedNames.addAll(this.subscribedCategories.keySet());
        subscribedNames.remove(category.categoryName);
        // It is removed first so it is not listed twice. For example, with insertIndex 2 and
        // remaining names [a,b,c] the result is [a,b,new,c]; with insertIndex 3, which equals the
        // size, it is appended.
        if ((atInsertIndex) && (this.insertIndex >= 0) && (this.insertIndex < subscribedNames.size()))
            subscribedNames.add(this.insertIndex, category.categoryName);
        else
            subscribedNames.add(category.categoryName);
        updateSubscribed(subscribedNames, true);
        this.subNewCategories.put(category.categoryName, category);
        List<String> subNewNames = new ArrayList<>();
        subNewNames.addAll(this.subNewCategories.keySet());
        updateCategoryMap(5, subNewNames);
        notifyCategoryChanged(category);
    }

    public void addListener(CategoryListener listener)
    {
        this.listeners.add(listener);
    }

    /**
     * Falls back to "answer_feed" when the key is null or empty.
     */
    public String getAnswerFeedKey()
    {
        if (StringUtils.isEmpty(this.answerFeedKey))
            return "answer_feed";
        return this.answerFeedKey;
    }

    /**
     * Runs on the main looper. Case 100 applies the local data, marks loading done, notifies
     * listeners and then syncs, in that order. Case 101 only notifies listeners. Case 102 rebuilds
     * the catalogue from the subscription followed by the state's categories, but only when the
     * subscription is not empty.
     */
    @Override
    public void handleMsg(Message msg)
    {
        boolean success = true;
        switch (msg.what)
        {
        // 10: server request succeeded, 11: server request failed
        case 11:
            // Deliberate fall-through: the failure case reuses the success branch, with success
            // set to false.
            success = false;
        case 10:
            if ((msg.obj instanceof SyncState))
            {
                SyncState syncState = (SyncState)msg.obj;
                handleResponse(success, syncState);
            }
            break;
        case 100:
            LocalCategoryData localData = null;
            if ((msg.obj instanceof LocalCategoryData))
                localData = (LocalCategoryData)msg.obj;
            // Even a null result marks loading as done, so later refresh calls go to the server
            // instead of reloading local data.
            applyLocalData(localData);
            this.loaded = true;
            this.loading = false;
            notifyChanged();
            syncWithServer();
            break;
        case 101:
            notifyChanged();
            break;
        case 102:
            if ((msg.obj instanceof SyncState) && (!this.subscribedCategories.isEmpty()))
            {
                SyncState syncState = (SyncState)msg.obj;
                this.allCategories.clear();
                this.allCategories.putAll(this.subscribedCategories);
                this.allCategories.putAll(syncState.categories);
                this.allCategories.remove("answer_feed");
                notifyChanged();
            }
            break;
        default:
            break;
        }
    }

    private void initDefaults()
    {
        this.defaultCategories.put("answer_feed", this.answerCategory);
        this.fallbackCategories.putAll(this.defaultCategories);
    }

    /**
     * Checks run in this order: the interval since the last successful refresh (one hour if
     * shortInterval, else two hours), the 30-second request throttle, and the network. For
     * example, with shortInterval and 40 minutes since the last refresh, it logs a countdown of
     * 1200 seconds and returns.
     */
    public void refresh(boolean shortInterval)
    {
        long now = System.currentTimeMillis();
        long interval;
        if (shortInterval)
            interval = 3600000L;
        else
            interval = 7200000L;
        if (Logger.debug())
            Logger.d("CategoryManager", "interval=" + interval / 1000L);
        if (now - this.lastRefreshTime < interval)
        {
            if (Logger.debug())
                Logger.d("CategoryManager", "do not refresh category now. count down " + (interval - now + this.lastRefreshTime) / 1000L + "");
            return;
        }
        if (Logger.debug())
            Logger.d("CategoryManager", "more " + (now - this.lastRefreshTime - interval) / 1000L + "");
        if (now - this.lastRequestTime < 30000L)
            return;
        // Offline and already loaded means nothing to do. Offline but not yet loaded still loads
        // the stored data.
        if ((!NetworkUtils.isNetworkAvailable(this.context)) && (this.loaded))
            return;
        if (!this.loaded)
        {
            loadLocalDataAsync();
            return;
        }
        syncWithServer();
    }

    /**
     * Unlike refresh, this skips the interval and throttle checks and always clears the temporary
     * groups first.
     */
    public void reload()
    {
        resetTemporaryCategories();
        if (!this.loaded)
        {
            loadLocalDataAsync();
            return;
        }
        syncWithServer();
    }

    public void removeListener(CategoryListener listener)
    {
        if (listener == null)
            return;
        this.listeners.remove(listener);
    }

    /**
     * Saves one name list under the key for its list type. The key is resolved when the task is
     * built; the write happens in doInBackground.
     */
    private class SaveCategoryTask extends AsyncTask
    {
        private String prefKey;

        public SaveCategoryTask(Integer listType)
        {
            this.prefKey = CategoryManager.this.getPrefKey(listType.intValue());
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return saveCategoryList((String[])params);
        }

        /**
         * Only the first value is written. A missing key, or a missing or null value, makes it a
         * no-op.
         */
        protected Void saveCategoryList(String... values)
        {
            if ((StringUtils.isEmpty(this.prefKey)) || (values == null) || (values.length <= 0) || (values[0] == null))
                return null;
            AppPreferences.getInstance().putString("category", AppPreferences.buildKey("category", this.prefKey), values[0]);
            return null;
        }
    }

    /**
     * All lists and the map start empty rather than null, so applyLocalData can call contains
     * without a null check.
     */
    static class LocalCategoryData
    {
        public Map<String, Category> categories = new LinkedHashMap();
        public List<String> subscribedList = new ArrayList();
        public List<String> downloadList = new ArrayList();
        public List<String> tipNewList = new ArrayList();
        public List<String> miscList = new ArrayList();
        public List<String> subNewList = new ArrayList();
        public String version;
    }

    /**
     * onRefresh follows changes to the whole category set; onCategoryChanged follows a single
     * addCategory.
     */
    public static abstract interface CategoryListener
    {
        public abstract void onCategoryChanged(Category category);

        public abstract void onRefresh(boolean fromServer);
    }

    /**
     * One instance per sync request. seq ties it to requestSeq. categories starts as a copy of the
     * subscription and is replaced when the response holds a non-empty array.
     */
    public static class SyncState
    {
        public final int seq;
        public final Map<String, Category> categories = new LinkedHashMap();
        public String version;
        public int errorCode;
        public String city;
        public long refreshTime;
        public String answerFeedKey;

        public SyncState(int seq)
        {
            this.seq = seq;
        }
    }
}
