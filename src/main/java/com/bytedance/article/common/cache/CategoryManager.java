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

public class CategoryManager implements WeakHandler.IHandler
{
    private static CategoryManager instance;
    private AppData appConfig;
    private Category answerCategory;
    public final Map<String, Category> downloadCategories = new LinkedHashMap();
    private final Context context;
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    private int insertIndex = -1;
    private long lastNotifyTime = 0L;
    private long lastRefreshTime = 0L;
    private long lastRequestTime = 0L;
    WeakContainer<CategoryListener> listeners = new WeakContainer();
    private boolean loaded = false;
    private boolean loading = false;
    public final Map<String, Category> miscCategories = new LinkedHashMap();
    private int requestSeq = 0;
    public final Map<String, Category> subNewCategories = new LinkedHashMap();
    public final Map<String, Category> subscribedCategories = new LinkedHashMap();
    public final Map<String, Category> tipCategories = new LinkedHashMap();
    private String version;
    private String answerFeedKey = "answer_feed";
    private final Map<String, Category> fallbackCategories = new LinkedHashMap();
    private final Map<String, Category> defaultCategories = new LinkedHashMap();
    private final Map<String, Category> allCategories = new LinkedHashMap();

    private CategoryManager(Context paramContext)
    {
        this.context = paramContext.getApplicationContext();
        this.appConfig = AppData.getInstance3();
        this.answerCategory = new Category("answer_feed", paramContext.getString(R.string.category_all), "");
        initDefaults();
        AppPreferences.getInstance().getString2("category", "category_version", "0");
        loadLocalDataAsync();
    }

    public static synchronized CategoryManager getInstance(Context paramContext)
    {
        if (instance == null)
            instance = new CategoryManager(paramContext);
        return instance;
    }

    private void loadLocalDataAsync()
    {
        if ((this.loaded) || (this.loading))
            return;
        this.loading = true;
        Runnable localRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                CategoryManager.this.loadLocalData();
            }
        };
        new ThreadPlus(localRunnable, "Category-LoadLocalData-Thread", false).start();
    }

    private void loadLocalData()
    {
        LocalCategoryData localLocalCategoryData = readLocalData();
        Message localMessage = this.handler.obtainMessage(100);
        localMessage.obj = localLocalCategoryData;
        this.handler.sendMessage(localMessage);
    }

    private void applyLocalData(LocalCategoryData paramLocalCategoryData)
    {
        if (paramLocalCategoryData == null)
            return;
        if ((paramLocalCategoryData.categories == null) || (paramLocalCategoryData.categories.isEmpty()))
        {
            this.allCategories.putAll(this.defaultCategories);
            setSubscribedCategories(this.fallbackCategories);
            this.version = "0";
            return;
        }
        this.version = paramLocalCategoryData.version;
        Iterator localIterator = paramLocalCategoryData.categories.values().iterator();
        while (localIterator.hasNext())
        {
            Category localCategory = (Category)localIterator.next();
            localCategory.tipNew = this.tipCategories.containsKey(localCategory.categoryName);
            if (paramLocalCategoryData.subscribedList.contains(localCategory.categoryName))
                localCategory.tipNew = false;
        }
        this.allCategories.clear();
        this.allCategories.putAll(paramLocalCategoryData.categories);
        if ((paramLocalCategoryData.subscribedList != null) && (!paramLocalCategoryData.subscribedList.isEmpty()))
            updateSubscribed(paramLocalCategoryData.subscribedList, false);
        if ((paramLocalCategoryData.downloadList != null) && (!paramLocalCategoryData.downloadList.isEmpty()))
            updateCategoryMap(2, paramLocalCategoryData.downloadList);
        if ((paramLocalCategoryData.tipNewList != null) && (!paramLocalCategoryData.tipNewList.isEmpty()))
            updateCategoryMap(3, paramLocalCategoryData.tipNewList);
        if ((paramLocalCategoryData.miscList != null) && (!paramLocalCategoryData.miscList.isEmpty()))
            updateCategoryMap(4, paramLocalCategoryData.miscList);
        if ((paramLocalCategoryData.subNewList != null) && (!paramLocalCategoryData.subNewList.isEmpty()))
            updateCategoryMap(5, paramLocalCategoryData.subNewList);
    }

    private static void parseCategories(Map<String, Category> paramMap, JSONArray paramJSONArray, boolean paramBoolean)
        throws JSONException
    {
        if ((paramMap == null) || (paramJSONArray == null))
            return;
        int i = paramJSONArray.length();
        if (i <= 0)
            return;
        paramMap.clear();
        List<String> localArrayList = new ArrayList<>();
        for (int j = 0; j < i; j++)
        {
            JSONObject localJSONObject = paramJSONArray.optJSONObject(j);
            if (localJSONObject == null)
                continue;
            String str1 = localJSONObject.optString("category");
            String str2 = localJSONObject.optString("category_id");
            String str3 = localJSONObject.optString("concern_id");
            String str4 = localJSONObject.optString("name");
            if ((!StringUtils.isEmpty(str1)) && (!StringUtils.isEmpty(str4)) && (!localArrayList.contains(str1)))
            {
                localArrayList.add(str1);
                String str5 = localJSONObject.optString("description");
                String str6 = localJSONObject.optString("icon_url");
                int k = localJSONObject.optInt("type");
                String str7 = localJSONObject.optString("web_url", null);
                Category localCategory = new Category(str2, str3, k, str1, str4, str5, str6, str7);
                localCategory.flags = localJSONObject.optInt("flags");
                if (!localCategory.isValid())
                    Logger.w("CategoryManager", "invalid category_item: " + k + " " + str1 + " " + str7);
                else
                {
                    paramMap.put(str1, localCategory);
                    if (paramBoolean)
                        localCategory.tipNew = AbsApiThread.optBoolean(localJSONObject, "", true);
                    localCategory.defaultAdd = AbsApiThread.optBoolean(localJSONObject, "default_add", false);
                }
            }
        }
    }

    private void persistCategories(int paramInt)
    {
        Collection<String> localCollection;
        switch (paramInt)
        {
        case 1:
            localCollection = this.subscribedCategories.keySet();
            break;
        case 2:
            localCollection = this.downloadCategories.keySet();
            break;
        case 3:
            localCollection = this.tipCategories.keySet();
            break;
        case 5:
            localCollection = this.subNewCategories.keySet();
            break;
        default:
            localCollection = null;
            break;
        }
        if (localCollection == null)
            return;
        if ((paramInt == 1) && (localCollection.size() == 0))
        {
            MobClickCombiner.onEvent(this.context, "category", "pref_save_empty");
            ToastUtils.showToast(this.context, this.context.getResources().getString(R.string.category_null_error));
            return;
        }
        new SaveCategoryTask(paramInt).execute(new String[] { toJsonString(localCollection) });
    }

    private LocalCategoryData readLocalData()
    {
        LocalCategoryData localLocalCategoryData = new LocalCategoryData();
        JSONArray localJSONArray = toJsonArray(this.defaultCategories.values());
        String str1 = localJSONArray != null ? localJSONArray.toString() : null;
        String str7 = this.fallbackCategories.keySet().toString();
        String str2 = AppPreferences.getInstance().getString2("category", "category_list_v2", str1);
        String str3 = AppPreferences.getInstance().getString2("category", "subscribe_list", "");
        JSONArray localJSONArray2 = new JSONArray();
        localJSONArray2.put("answer_feed");
        localJSONArray2.put("news_hot");
        String str4 = AppPreferences.getInstance().getString2("category", "download_list", localJSONArray2.toString());
        String str5 = AppPreferences.getInstance().getString2("category", "tip_new_list", null);
        String str6 = AppPreferences.getInstance().getString2("category", "sub_new_list", null);
        // default version: "2" without a stored version code, "1" when it differs from the current one
        String str8 = "0";
        if (this.appConfig.getLastVersionCode() <= 0)
            str8 = "2";
        else if (this.appConfig.getLastVersionCode() != this.appConfig.getStatusCode())
            str8 = "1";
        localLocalCategoryData.version = AppPreferences.getInstance().getString2("category", "category_version", str8);
        if (!StringUtils.isEmpty(str2))
        {
            try
            {
                JSONArray localJSONArray1 = new JSONArray(str2);
                parseCategories(localLocalCategoryData.categories, localJSONArray1, false);
            }
            catch (Exception localException)
            {
                Logger.e("CategoryManager", "exception in loadLocalData : " + localException.toString());
            }
        }
        parseCategoryNames(str3, localLocalCategoryData.subscribedList);
        if (localLocalCategoryData.subscribedList.isEmpty())
        {
            parseCategoryNames(str7, localLocalCategoryData.subscribedList);
            localLocalCategoryData.version = "0";
        }
        parseCategoryNames(str4, localLocalCategoryData.downloadList);
        parseCategoryNames(str5, localLocalCategoryData.tipNewList);
        parseCategoryNames(str6, localLocalCategoryData.subNewList);
        if ((localLocalCategoryData.subscribedList != null) && (localLocalCategoryData.subscribedList.size() == 1))
            MobClickCombiner.onEvent(this.context, "category", "pref_read_empty");
        return localLocalCategoryData;
    }

    private static void parseCategoryNames(String paramString, List<String> paramList)
    {
        if ((StringUtils.isEmpty(paramString)) || (paramList == null))
            return;
        try
        {
            JSONArray localJSONArray = new JSONArray(paramString);
            int i = localJSONArray.length();
            for (int j = 0; j < i; j++)
            {
                String str = localJSONArray.getString(j);
                if (!StringUtils.isEmpty(str))
                    paramList.add(str);
            }
        }
        catch (Exception localException)
        {
            Logger.w("CategoryManager", "" + localException.toString());
        }
    }

    private static String toJsonString(Collection<String> paramCollection)
    {
        try
        {
            JSONArray localJSONArray = new JSONArray();
            if (paramCollection != null)
            {
                Iterator localIterator = paramCollection.iterator();
                while (localIterator.hasNext())
                {
                    String str = (String)localIterator.next();
                    localJSONArray.put(str);
                }
            }
            return localJSONArray.toString();
        }
        catch (Exception localException)
        {
            Logger.w("CategoryManager", "" + localException.toString());
            return "";
        }
    }

    private static JSONArray toJsonArray(Collection<Category> paramCollection)
    {
        if ((paramCollection == null) || (paramCollection.isEmpty()))
            return null;
        JSONArray localJSONArray = new JSONArray();
        try
        {
            Iterator localIterator = paramCollection.iterator();
            while (localIterator.hasNext())
            {
                JSONObject localJSONObject = toJson((Category)localIterator.next());
                if (localJSONObject != null)
                    localJSONArray.put(localJSONObject);
            }
        }
        catch (Exception localException)
        {
            Logger.e("CategoryManager", "" + localException.toString());
        }
        return localJSONArray;
    }

    private static JSONObject toJson(Category paramCategory)
    {
        if (paramCategory == null)
            return null;
        JSONObject localJSONObject = null;
        try
        {
            localJSONObject = new JSONObject();
            localJSONObject.put("category", paramCategory.categoryName);
            localJSONObject.put("category_id", paramCategory.categoryId);
            localJSONObject.put("concern_id", paramCategory.concernId);
            localJSONObject.put("default_add", paramCategory.defaultAdd);
            localJSONObject.put("description", paramCategory.description);
            localJSONObject.put("flags", paramCategory.flags);
            localJSONObject.put("icon_url", paramCategory.iconUrl);
            localJSONObject.put("name", paramCategory.name);
            localJSONObject.put("", paramCategory.tipNew);
            localJSONObject.put("type", paramCategory.articleType);
            localJSONObject.put("web_url", paramCategory.webUrl);
            localJSONObject.put("url", paramCategory.url);
        }
        catch (Exception localException)
        {
        }
        return localJSONObject;
    }

    private void resetTemporaryCategories()
    {
        this.tipCategories.clear();
        this.subNewCategories.clear();
        this.miscCategories.clear();
        persistCategories(3);
        persistCategories(5);
    }

    private void syncWithServer()
    {
        this.requestSeq = (1 + this.requestSeq);
        final SyncState localSyncState = new SyncState(this.requestSeq);
        localSyncState.city = this.appConfig.getLocalCityName();
        localSyncState.version = this.version;
        localSyncState.categories.putAll(this.subscribedCategories);
        if (com.ss.android.common.util.NetworkUtils.isNetworkAvailable(this.context))
            this.lastRequestTime = System.currentTimeMillis();
        Runnable local3 = new Runnable()
        {
            @Override
            public void run()
            {
                CategoryManager.this.fetchCategories(localSyncState);
            }
        };
        new ThreadPlus(local3, "CategoryList-Thread", true).start();
    }

    private void fetchCategories(SyncState paramSyncState)
    {
        int i;
        try
        {
            String str = Constants.CATEGORY_URL;
            ArrayList<HttpHeaderItem> localArrayList = buildSyncParams(paramSyncState);
            if (Logger.debug())
                Logger.d("CategoryManager", "refresh category now.");
            String localObject = NetworkUtils.executePost(-1, str, localArrayList);
            if (!StringUtils.isEmpty(localObject))
            {
                JSONObject localJSONObject = new JSONObject(localObject);
                if (localJSONObject.optInt("err_no") != 0)
                {
                    Logger.w("CategoryManager", "get category list error: " + localObject);
                }
                else
                {
                    JSONObject localJSONObject1 = localJSONObject.optJSONObject("data");
                    if (localJSONObject1 != null)
                    {
                        paramSyncState.refreshTime = System.currentTimeMillis();
                        paramSyncState.version = localJSONObject1.optString("version");
                        JSONArray localJSONArray = localJSONObject1.optJSONArray("data");
                        parseCategories(paramSyncState.categories, localJSONArray, true);
                        HashMap<String, Object> localHashMap = new HashMap<>();
                        localHashMap.put(AppPreferences.buildKey("category", "category_list_v2"), localJSONArray.toString());
                        localHashMap.put(AppPreferences.buildKey("category", "category_version"), paramSyncState.version);
                        localHashMap.put(AppPreferences.buildKey("category", "refresh_time_v2"), Long.valueOf(paramSyncState.refreshTime));
                        AppPreferences.getInstance().putAll("category", localHashMap);
                        paramSyncState.errorCode = 0;
                        Message localMessage2 = this.handler.obtainMessage(10);
                        localMessage2.obj = paramSyncState;
                        this.handler.sendMessage(localMessage2);
                        return;
                    }
                }
            }
            i = 18;
        }
        catch (Throwable localThrowable)
        {
            i = NetUtils.checkApiException(this.context, localThrowable);
        }
        paramSyncState.errorCode = i;
        Message localMessage1 = this.handler.obtainMessage(11);
        localMessage1.obj = paramSyncState;
        this.handler.sendMessage(localMessage1);
    }

    private ArrayList<HttpHeaderItem> buildSyncParams(SyncState paramSyncState)
    {
        ArrayList<HttpHeaderItem> localArrayList = new ArrayList<>();
        if (!StringUtils.isEmpty(paramSyncState.city))
            localArrayList.add(new HttpHeaderItem("user_city", paramSyncState.city));
        Collection<String> localCollection = paramSyncState.categories.keySet();
        localCollection.remove(this.answerCategory.categoryName);
        if (localCollection.isEmpty())
            MobClickCombiner.onEvent(this.context, "category", "sync_param_empty");
        String str = toJsonString(localCollection);
        if (((StringUtils.isEmpty(str)) && (StringUtils.isEmpty(paramSyncState.version))) || (localCollection.isEmpty()))
            paramSyncState.version = "";
        localArrayList.add(new HttpHeaderItem("categories", str));
        localArrayList.add(new HttpHeaderItem("version", paramSyncState.version));
        localArrayList.add(new HttpHeaderItem("wenda_app_version", "15"));
        return localArrayList;
    }

    private void handleResponse(boolean paramBoolean, SyncState paramSyncState)
    {
        if ((paramSyncState == null) || (paramSyncState.seq != this.requestSeq))
        {
            MobClickCombiner.onEvent(this.context, "category", "query_invalid");
            return;
        }
        this.lastRefreshTime = paramSyncState.refreshTime;
        if (!paramBoolean)
        {
            MobClickCombiner.onEvent(this.context, "category", "response_not_ok");
            return;
        }
        if ((paramSyncState.categories == null) || (paramSyncState.categories.isEmpty()))
        {
            MobClickCombiner.onEvent(this.context, "category", "response_empty");
            return;
        }
        List<String> localArrayList = new ArrayList<>();
        Iterator localIterator = paramSyncState.categories.values().iterator();
        while (localIterator.hasNext())
        {
            Category localCategory = (Category)localIterator.next();
            if (localCategory.defaultAdd)
                localArrayList.add(localCategory.categoryName);
            if (localCategory.tipNew)
                this.tipCategories.put(localCategory.categoryName, localCategory);
        }
        if (localArrayList.isEmpty())
            MobClickCombiner.onEvent(this.context, "category", "response_nothing_add");
        if ((localArrayList.isEmpty()) && (this.subscribedCategories.isEmpty()))
            localArrayList.addAll(this.fallbackCategories.keySet());
        if (Logger.debug())
            Logger.d("CategoryManager", "handlerResponse--> category size " + paramSyncState.categories.size());
        this.allCategories.putAll(paramSyncState.categories);
        this.version = paramSyncState.version;
        this.answerFeedKey = paramSyncState.answerFeedKey;
        updateSubscribed(localArrayList, false);
        persistCategories(3);
        notifyRefresh(true);
        this.lastNotifyTime = 0L;
    }

    private void notifyChanged()
    {
        notifyRefresh(false);
    }

    private void notifyRefresh(boolean paramBoolean)
    {
        if (Logger.debug())
            Logger.d("CategoryManager", "notifyRefresh");
        Iterator localIterator = this.listeners.iterator();
        while (localIterator.hasNext())
        {
            CategoryListener localCategoryListener = (CategoryListener)localIterator.next();
            if (localCategoryListener != null)
                localCategoryListener.onRefresh(paramBoolean);
        }
    }

    private void notifyCategoryChanged(Category paramCategory)
    {
        Iterator localIterator = this.listeners.iterator();
        while (localIterator.hasNext())
        {
            CategoryListener localCategoryListener = (CategoryListener)localIterator.next();
            if (localCategoryListener != null)
                localCategoryListener.onCategoryChanged(paramCategory);
        }
    }

    private void setSubscribedCategories(Map<String, Category> paramMap)
    {
        if ((paramMap == null) || (paramMap.isEmpty()))
            return;
        this.subscribedCategories.clear();
        this.subscribedCategories.putAll(paramMap);
    }

    private void updateCategoryMap(int paramInt, Collection<String> paramCollection)
    {
        if (paramCollection == null)
            return;
        Map<String, Category> localMap = null;
        switch (paramInt)
        {
        case 2:
            localMap = this.downloadCategories;
            break;
        case 3:
            localMap = this.tipCategories;
            break;
        case 4:
            localMap = this.miscCategories;
            break;
        case 5:
            localMap = this.subNewCategories;
            break;
        default:
            break;
        }
        if (localMap == null)
            return;
        localMap.clear();
        for (String str : paramCollection)
        {
            if (this.allCategories.containsKey(str))
            {
                localMap.put(str, this.allCategories.get(str));
                continue;
            }
            if (this.answerCategory.categoryName.equals(str))
                localMap.put(str, this.answerCategory);
        }
        persistCategories(paramInt);
    }

    private void updateSubscribed(Collection<String> paramCollection, boolean paramBoolean)
    {
        if (paramCollection == null)
            return;
        Map<String, Category> localMap = new LinkedHashMap<>();
        for (String str : paramCollection)
        {
            if (this.allCategories.containsKey(str))
            {
                localMap.put(str, this.allCategories.get(str));
                this.allCategories.remove(str);
                continue;
            }
            if (this.answerCategory.categoryName.equals(str))
                localMap.put(str, this.answerCategory);
        }
        // subscribed categories first, then the remaining ones in their previous order
        Map<String, Category> localMap1 = new LinkedHashMap<>();
        localMap1.putAll(localMap);
        localMap1.putAll(this.allCategories);
        this.allCategories.clear();
        this.allCategories.putAll(localMap1);
        this.allCategories.remove(this.answerCategory.categoryName);
        setSubscribedCategories(localMap);
        persistCategories(1);
        if (paramBoolean)
            syncWithServer();
    }

    private String getPrefKey(int paramInt)
    {
        switch (paramInt)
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

    public void addCategory(Category paramCategory, boolean paramBoolean)
    {
        if ((paramCategory == null) || (!paramCategory.isValid()))
            return;
        paramCategory.defaultAdd = true;
        this.allCategories.put(paramCategory.categoryName, paramCategory);
        List<String> localLinkedList = new LinkedList<>();
        localLinkedList.addAll(this.subscribedCategories.keySet());
        localLinkedList.remove(paramCategory.categoryName);
        if ((paramBoolean) && (this.insertIndex >= 0) && (this.insertIndex < localLinkedList.size()))
            localLinkedList.add(this.insertIndex, paramCategory.categoryName);
        else
            localLinkedList.add(paramCategory.categoryName);
        updateSubscribed(localLinkedList, true);
        this.subNewCategories.put(paramCategory.categoryName, paramCategory);
        List<String> localArrayList = new ArrayList<>();
        localArrayList.addAll(this.subNewCategories.keySet());
        updateCategoryMap(5, localArrayList);
        notifyCategoryChanged(paramCategory);
    }

    public void addListener(CategoryListener paramCategoryListener)
    {
        this.listeners.add(paramCategoryListener);
    }

    public String getAnswerFeedKey()
    {
        if (StringUtils.isEmpty(this.answerFeedKey))
            return "answer_feed";
        return this.answerFeedKey;
    }

    @Override
    public void handleMsg(Message paramMessage)
    {
        boolean bool = true;
        switch (paramMessage.what)
        {
        // 10: server request succeeded, 11: server request failed
        case 11:
            bool = false;
        case 10:
            if ((paramMessage.obj instanceof SyncState))
            {
                SyncState localSyncState2 = (SyncState)paramMessage.obj;
                handleResponse(bool, localSyncState2);
            }
            break;
        case 100:
            LocalCategoryData localLocalCategoryData = null;
            if ((paramMessage.obj instanceof LocalCategoryData))
                localLocalCategoryData = (LocalCategoryData)paramMessage.obj;
            applyLocalData(localLocalCategoryData);
            this.loaded = true;
            this.loading = false;
            notifyChanged();
            syncWithServer();
            break;
        case 101:
            notifyChanged();
            break;
        case 102:
            if ((paramMessage.obj instanceof SyncState) && (!this.subscribedCategories.isEmpty()))
            {
                SyncState localSyncState1 = (SyncState)paramMessage.obj;
                this.allCategories.clear();
                this.allCategories.putAll(this.subscribedCategories);
                this.allCategories.putAll(localSyncState1.categories);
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

    public void refresh(boolean paramBoolean)
    {
        long l2 = System.currentTimeMillis();
        long l1;
        if (paramBoolean)
            l1 = 3600000L;
        else
            l1 = 7200000L;
        if (Logger.debug())
            Logger.d("CategoryManager", "interval=" + l1 / 1000L);
        if (l2 - this.lastRefreshTime < l1)
        {
            if (Logger.debug())
                Logger.d("CategoryManager", "do not refresh category now. count down " + (l1 - l2 + this.lastRefreshTime) / 1000L + "");
            return;
        }
        if (Logger.debug())
            Logger.d("CategoryManager", "more " + (l2 - this.lastRefreshTime - l1) / 1000L + "");
        if (l2 - this.lastRequestTime < 30000L)
            return;
        if ((!NetworkUtils.isNetworkAvailable(this.context)) && (this.loaded))
            return;
        if (!this.loaded)
        {
            loadLocalDataAsync();
            return;
        }
        syncWithServer();
    }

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

    public void removeListener(CategoryListener paramCategoryListener)
    {
        if (paramCategoryListener == null)
            return;
        this.listeners.remove(paramCategoryListener);
    }

    private class SaveCategoryTask extends AsyncTask
    {
        private String prefKey;

        public SaveCategoryTask(Integer paramInteger)
        {
            this.prefKey = CategoryManager.this.getPrefKey(paramInteger.intValue());
        }

        @Override
        protected Object doInBackground(Object[] paramArrayOfObject)
        {
            return saveCategoryList((String[])paramArrayOfObject);
        }

        protected Void saveCategoryList(String... paramArrayOfString)
        {
            if ((StringUtils.isEmpty(this.prefKey)) || (paramArrayOfString == null) || (paramArrayOfString.length <= 0) || (paramArrayOfString[0] == null))
                return null;
            AppPreferences.getInstance().putString("category", AppPreferences.buildKey("category", this.prefKey), paramArrayOfString[0]);
            return null;
        }
    }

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

    public static abstract interface CategoryListener
    {
        public abstract void onCategoryChanged(Category paramCategory);

        public abstract void onRefresh(boolean paramBoolean);
    }

    public static class SyncState
    {
        public final int seq;
        public final Map<String, Category> categories = new LinkedHashMap();
        public String version;
        public int errorCode;
        public String city;
        public long refreshTime;
        public String answerFeedKey;

        public SyncState(int paramInt)
        {
            this.seq = paramInt;
        }
    }
}
