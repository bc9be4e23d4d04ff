/*
 * Gathers list impressions from cached ImpressionBuffer instances and registered PackCallback
 * sources, saves them periodically to WendaDatabase, and hands them to the session log. Buffers
 * from getImpressionRecorder are cached by list type and key. onImpression schedules a save 25
 * seconds later on the main-looper handler, and trySaveImpression packs without clearing, so the
 * same data is saved again later. When a session log is built, onLogSessionBatchImpression asks
 * the main thread to pack and clear everything and waits up to 8 seconds under mPackLock. It then
 * stores the result in the DbHelper, loads the session's impressions and writes them as JSON into
 * the log.
 */
package com.ss.android.action.impression;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.feature.app.db.WendaDatabase;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.EventsSender;
import com.ss.android.common.util.TtProperties;
import com.ss.android.db.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionHelper implements WeakHandler.IHandler, ImpressionBuffer.ImpressionBufferListener {

    public static final int IMP_TYPE_GROUP = 1;
    public static final int IMP_TYPE_ARTICLE_DEqTAIL = 31;
    public static final int IMP_TYPE_TOPIC_FORUM = 33;
    public static final int IMP_TYPE_COMMENT = 20;
    public static final int IMP_TYPE_VOLCANO_LIVE = 45;

    public static final String PREFIX_SUBJECT = "subject_";

    public static final String IMPRESSION_U11_RECOMMEND_USER_KEY_NAME = "u11_recommend_user";

    public static final int IMP_LIST_TYPE_GROUP = 1;
    public static final int IMP_LIST_TYPE_NICE_ANSWER = 15;
    public static final int IMP_LIST_TYPE_NORMAL_ANSWER = 16;
    public static final int IMP_LIST_TYPE_RECOMMEND_USER = 19;
    public static final int IMP_LIST_TYPE_MESSAGE_NOTIFICATION = 26;
    public static final int IMP_LIST_TYPE_ARTICLE_DETAIL = 4;

    static final String TAG = "ImpressionHelper";

    /**
     * Outside source of impressions. Each registered callback is asked for its pending data
     * whenever buffers are packed, and it receives the same clear flag the buffers are drained
     * with.
     */
    public interface PackCallback {
        List<ImpressionSaveData> packImpressions(long sessionId, boolean clear);
    }

    /**
     * Hooks around writing each batch entry. The default routes fields through putField, which
     * skips null values and rewrites local-news key names, and does nothing before or after.
     */
    public interface ImpressionObjectProxy {
        void putField(JSONObject obj, String fieldName, Object value);
        void beforeWrite(JSONObject rootObj, ImpressionSaveData rawData);
        void afterWrite(JSONObject rootObj, ImpressionSaveData rawData);
    }

    /**
     * Minimum gap in ms between periodic saves, and also the delay of the scheduled MSG_SAVE.
     */
    private static final long SAVE_INTERVAL = 25000;

    private static final int MSG_PACK = 100;
    private static final int MSG_SAVE = 101;

    // 上一次保存impression的时间
    private long mSaveImpressionTime;

    private static ImpressionHelper sInstance;

    /**
     * Keyed as listType_keyName, e.g. 1 and "news" give "1_news". Only these buffers are drained
     * by packImpression.
     */
    private HashMap<String, ImpressionBuffer> mImpressionMap = new HashMap<String, ImpressionBuffer>();

    private AtomicLong mSessionId = new AtomicLong();

    /**
     * True while a save counts as scheduled. onImpression sets it, and a completed save or pack
     * clears it, so only one delayed MSG_SAVE is queued at a time.
     */
    private boolean mHasSaveMsg = false;

    /**
     * Serves both as the monitor for the pack handshake and as its flag. It is 1 while a MSG_PACK
     * is pending and 0 once the handler has finished.
     */
    private final AtomicInteger mPackLock = new AtomicInteger();

    private final Handler mHandler;

    /**
     * Pack result handed from the main thread to the waiting log builder; it is read and nulled
     * under mPackLock.
     */
    private volatile List<ImpressionSaveData> mTmpList;

    private WeakContainer<PackCallback> mOnPackImpressionsCallbacks = new WeakContainer<PackCallback>();

    private ImpressionObjectProxy mImpressionObjectProxy = new ImpressionObjectProxy() {
        @Override
        public void putField(JSONObject obj, String fieldName, Object value) {
            if (obj == null || StringUtils.isEmpty(fieldName) || value == null) {
                return;
            }
            try {
                // Example: key_name "news_local_beijing" writes city "beijing" and key_name
                // "news_local". A bare "news_local_" writes only key_name "news_local".
                if ("key_name".equals(fieldName) && value instanceof String &&
                        ((String) value).startsWith("news_local_")) {
                    int prefixLength = "news_local_".length();
                    if (((String) value).length() > prefixLength) {
                        obj.put("city", ((String) value).substring(prefixLength));
                    }
                    obj.put(fieldName, "news_local");
                } else {
                    obj.put(fieldName, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        @Override
        public void beforeWrite(JSONObject rootObj, ImpressionSaveData rawData) {

        }

        @Override
        public void afterWrite(JSONObject rootObj, ImpressionSaveData rawData) {

        }
    };

    private ImpressionHelper() {
        // The handler runs on the main looper, so packing and periodic saves happen on the main
        // thread.
        mHandler = new WeakHandler(Looper.getMainLooper(), this);
    }

    public static synchronized ImpressionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ImpressionHelper();
        }
        return sInstance;
    }

    public void registerOnPackImpressionsCallback(PackCallback callback) {
        mOnPackImpressionsCallbacks.add(callback);
    }

    public void unregisterOnPackImpressionsCallback(PackCallback callback) {
        mOnPackImpressionsCallbacks.remove(callback);
    }

    public void setImpressionObjectProxy(ImpressionObjectProxy impressionObjectProxy) {
        mImpressionObjectProxy = impressionObjectProxy;
    }

    public void setSessionId(long sessionID) {
        mSessionId.set(sessionID);
    }

    public long getSessionId() {
        return mSessionId.get();
    }

    /**
     * Returns a fresh buffer that is not cached, so packImpression never drains it. Its data
     * leaves only through packAndClearImpression or the caller's own drain.
     */
    public ImpressionRecorder newImpressionRecorder(int listType, String keyName) {
        return newImpressionRecorder(listType, keyName, null);
    }

    public ImpressionRecorder newImpressionRecorder(int listType, String keyName, String extraJson) {
        return new ImpressionBuffer(listType, keyName, extraJson, null);
    }

    /**
     * Returns the cached buffer for this list type and key, creating it on first use. Returns null
     * for an empty key.
     */
    public ImpressionRecorder getImpressionRecorder(int listType, String keyName) {
        if (StringUtils.isEmpty(keyName)) {
            return null;
        }
        if (mImpressionMap == null) {
            mImpressionMap = new HashMap<>();
        }
        String impKey = listType + "_" + keyName;

        ImpressionBuffer result = mImpressionMap.get(impKey);
        if (result == null) {
            result = new ImpressionBuffer(listType, keyName, this);
            mImpressionMap.put(impKey, result);
        }
        return result;
    }

    /**
     * Same lookup as above. extraJson is applied only when the buffer is first created, so a later
     * call with different extra JSON gets the existing buffer unchanged.
     */
    public ImpressionRecorder getImpressionRecorder(int listType, String keyName, String extraJson) {
        if (StringUtils.isEmpty(keyName)) {
            return null;
        }
        if (mImpressionMap == null) {
            mImpressionMap = new HashMap<>();
        }
        String impKey = listType + "_" + keyName;

        ImpressionBuffer result = mImpressionMap.get(impKey);
        if (result == null) {
            result = new ImpressionBuffer(listType, keyName, extraJson, this);
            mImpressionMap.put(impKey, result);
        }
        return result;
    }

    /**
     * Runs the pack handshake and then builds the item_impression array. It returns early without
     * touching logInfo if logInfo or dbHelper is null. While this call waits, the main thread must
     * be free to handle MSG_PACK, or the wait runs its full 8 seconds with no pack.
     */
    public void onLogSessionBatchImpression(long sessionId, String sessionIdStr, JSONObject logInfo, DbHelper dbHelper) {
        if (logInfo == null || dbHelper == null) {
            return;
        }

        JSONArray dataArray = new JSONArray();
        long sMsTime = System.currentTimeMillis();
        List<ImpressionSaveData> tempSaveList;
        synchronized (mPackLock) {
            // Only the caller that flips the flag from 0 to 1 posts MSG_PACK. A caller arriving
            // while a pack is pending just waits.
            if (mPackLock.compareAndSet(0, 1)) {
                Message msg = mHandler.obtainMessage(MSG_PACK);
                msg.obj = sessionId;
                mHandler.sendMessage(msg);
            }
            try {
                // wait releases the monitor so handleMsg can enter its synchronized block, set
                // mTmpList and notify. After 8000 ms the caller goes on with whatever mTmpList
                // holds, possibly null.
                mPackLock.wait(8000);
            } catch (Exception e) {
                //nothing
            }
            tempSaveList = mTmpList;
            // Nulling hands the packed list to this call alone, so a later caller does not save it
            // again.
            mTmpList = null;
        }
        long eMsTime = System.currentTimeMillis();
        if (Logger.debug()) {
            Logger.d(TAG, "wait for pack impression take " + (eMsTime - sMsTime) + " ms");
        }

        if (tempSaveList != null && !tempSaveList.isEmpty()) {
            // The packed entries are written to the database before loadImpressions is called for
            // the same session id.
            dbHelper.saveImpressions(tempSaveList, false, true);
        }

        if (tempSaveList == null) {
            tempSaveList = new ArrayList<>();
        }
        dbHelper.loadImpressions(sessionId, tempSaveList);
        if (tempSaveList != null && !tempSaveList.isEmpty()) {
            try {
                for (ImpressionSaveData data : tempSaveList) {
                    // Entries with an empty key or no impressions are skipped.
                    if (!data.isValid()) {
                        continue;
                    }

                    JSONObject obj = new JSONObject();
                    // A failure in one entry, such as malformed extraJson, drops only that entry.
                    try {
                    // With a proxy, every field passes through putField. Without one, fields are
                    // put directly and key names are left as they are.
                    if (mImpressionObjectProxy != null) {
                        mImpressionObjectProxy.beforeWrite(obj, data);
                        mImpressionObjectProxy.putField(obj, "key_name", data.key_name);
                        mImpressionObjectProxy.putField(obj, "list_type", data.list_type);
                        mImpressionObjectProxy.putField(obj, "impression", data.impression_array);
                        if (!StringUtils.isEmpty(data.extraJson)) {
                            mImpressionObjectProxy.putField(obj, "extra", new JSONObject(data.extraJson));
                        }
                        if (!StringUtils.isEmpty(sessionIdStr)) {
                            mImpressionObjectProxy.putField(obj, "session_id", sessionIdStr);
                        }
                        mImpressionObjectProxy.afterWrite(obj, data);
                    } else {
                        obj.put("key_name", data.key_name);
                        obj.put("list_type", data.list_type);
                        obj.put("impression", data.impression_array);
                        if (!StringUtils.isEmpty(sessionIdStr)) {
                            obj.put("session_id", sessionIdStr);
                        }
                        if (!StringUtils.isEmpty(data.extraJson)) {
                            obj.put("extra", new JSONObject(data.extraJson));
                        }
                    }
                    dataArray.put(obj);
                    } catch (Exception ex) {
                        Logger.w(TAG, "batch impression entry exception: " + ex);
                    }
                }
                Logger.d(TAG, "batchImpression: " + dataArray.toString());
                sendTestImpression("batch", dataArray);
            } catch (Exception ex) {
                Logger.w(TAG, "batch impression exception: " + ex);
            }
        }
        // logInfo gets item_impression only when at least one entry was built.
        if (dataArray.length() > 0) {
            try {
                logInfo.put("item_impression", dataArray);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Debug also covers builds whose meta_umeng_channel property is "local_test". It gates the
     * pack and save logging and the test events.
     */
    private boolean isDebug() {
        return Logger.debug()
                || "local_test".equals(TtProperties.inst(AbsApplication.getInst().getContext()).get("meta_umeng_channel"));
    }

    /**
     * Mirrors impressions to EventsSender when it is enabled. Any failure is swallowed, so this
     * never affects packing.
     */
    private void sendTestImpression(String event, JSONArray impressions) {
        try {
            if (EventsSender.inst().isSenderEnable()) {
                JSONObject result = new JSONObject();
                result.put("event", event);
                result.put("impression", impressions);
                EventsSender.inst().putEvent(result);
            }
        } catch (Exception ex) {
        }
    }

    private void sendTestImpression(String event, ImpressionSaveData impression) {
        try {
            if (EventsSender.inst().isSenderEnable()) {
                JSONObject result = new JSONObject();
                result.put("event", event);
                result.put("list_type", impression.list_type);
                result.put("key_name", impression.key_name);
                result.put("extra", impression.extraJson);
                result.put("impression", impression.impression_array);
                EventsSender.inst().putEvent(result);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_PACK: {
                // Only a positive Long session id is packed. Anything else resets the flag and
                // breaks out without touching mTmpList.
                long sessionId = msg.obj instanceof Long ? (Long) msg.obj : 0;
                if (sessionId <= 0) {
                    synchronized (mPackLock) {
                        mPackLock.set(0);
                        mPackLock.notify();
                    }
                    break;
                }
                List<ImpressionSaveData> dataList = new ArrayList<>();
                packImpression(sessionId, dataList, true);
                synchronized (mPackLock) {
                    if (mTmpList != null) {
                        // Prepends a result left by an earlier pack that no waiter collected, so
                        // the next log builder receives both, oldest first.
                        dataList.addAll(0, mTmpList);
                    }
                    mTmpList = dataList;
                    mPackLock.set(0);
                    mPackLock.notify();
                }
                // A full pack supersedes the pending periodic save: the queued MSG_SAVE is dropped
                // and the save timer restarts from now.
                mHandler.removeMessages(MSG_SAVE);
                mSaveImpressionTime = System.currentTimeMillis();
                mHasSaveMsg = false;
                break;
            }
            case MSG_SAVE: {
                trySaveImpression();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Collects callback data first, then drains every cached buffer with a non-empty key into one
     * ImpressionSaveData each, stamped with sessionId. With clear false the buffers keep their
     * items, so the same impressions are packed again next time.
     */
    private void packImpression(long sessionId, List<ImpressionSaveData> dataList, boolean clear) {
        for (PackCallback callback : mOnPackImpressionsCallbacks) {
            if (callback != null) {
                List<ImpressionSaveData> result = callback.packImpressions(sessionId, clear);
                if (!CollectionUtils.isEmpty(result)) {
                    dataList.addAll(result);
                }
                if (result != null && isDebug()) {
                    for (ImpressionSaveData item : result) {
                        Logger.i(TAG,
                                "pack new: " + item.list_type + " " + item.key_name + " " + item.extraJson + " impression " + item.impression_array);
                        sendTestImpression("pack_new", item);
                    }
                }
            }
        }
        if (mImpressionMap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, ImpressionBuffer>> iterator = mImpressionMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ImpressionBuffer> next = iterator.next();

            ImpressionBuffer impl = next.getValue();
            if (impl == null) {
                continue;
            }
            String key = impl.key;
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            JSONArray jsonArray = impl.drain(clear);
            // With clear set, buffers whose key starts with "subject_" are removed from the cache
            // after draining. The others stay cached, emptied, for reuse.
            if (clear && key.startsWith(PREFIX_SUBJECT)) {
                iterator.remove();
            }
            if (jsonArray != null && jsonArray.length() > 0) {
                ImpressionSaveData info = new ImpressionSaveData();
                info.key_name = key;
                info.list_type = impl.listType;
                info.session_id = sessionId;
                info.extraJson = impl.extraJson;
                info.impression_array = jsonArray;
                dataList.add(info);
                if (isDebug()) {
                    Logger.i(TAG, "pack old: " + info.list_type + " " + info.key_name + " " + info.extraJson + " impression " + info.impression_array);
                    sendTestImpression("pack_old", info);
                }
            }
        }
    }

    /**
     * Periodic save: packs without clearing and writes the result to WendaDatabase, ignoring any
     * exception.
     */
    private void saveImpression(long sessionId) {
        List<ImpressionSaveData> dataList = new ArrayList<>();
        packImpression(sessionId, dataList, false);
        if (!dataList.isEmpty()) {
            try {
                WendaDatabase.getInstance().saveImpressionData(dataList);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Example: with the last save at 100,000 ms and now at 120,000 ms, the gap of 20,000 ms is
     * below 25,000, so nothing is saved; at 125,000 ms it saves. A non-positive session id skips
     * saving altogether.
     */
    public void trySaveImpression() {
        long sessionId = mSessionId.get();
        if (sessionId <= 0) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - mSaveImpressionTime >= SAVE_INTERVAL) {
            mHandler.removeMessages(MSG_SAVE);
            mSaveImpressionTime = currentTime;
            saveImpression(sessionId);
            mHasSaveMsg = false;
        }
    }

    /**
     * Queues a MSG_SAVE 25 seconds ahead unless one is already marked or pending.
     */
    public void onImpression(boolean immediately) {
        if (!mHasSaveMsg) {
            if (!mHandler.hasMessages(MSG_SAVE)) {
                mHandler.sendEmptyMessageDelayed(MSG_SAVE, SAVE_INTERVAL);
            }
            mHasSaveMsg = true;
        }
    }

    /**
     * Drains the given buffer completely and saves its items as one entry under keyName, which may
     * differ from the buffer's own key. Recorders that are not ImpressionBuffer are ignored.
     */
    public void packAndClearImpression(ImpressionRecorder recorder, String keyName) {
        if (recorder == null || StringUtils.isEmpty(keyName)) {
            return;
        }
        ImpressionBuffer impl = null;
        if (recorder instanceof ImpressionBuffer) {
            impl = (ImpressionBuffer) recorder;
        }
        if (impl == null) {
            return;
        }
        final int listType = impl.listType;
        final String extraJson = impl.extraJson;
        WendaDatabase wendaDb = WendaDatabase.getInstance();
        JSONArray jsonArray = impl.drainAll();
        if (jsonArray != null && wendaDb != null) {
            if (jsonArray.length() > 0) {
                ImpressionSaveData info = new ImpressionSaveData();
                info.key_name = keyName;
                info.list_type = listType;
                info.impression_array = jsonArray;
                info.session_id = getSessionId();
                info.extraJson = extraJson;
                List<ImpressionSaveData> infoList = new ArrayList<>();
                infoList.add(info);
                wendaDb.saveImpressionData(infoList);
                if (Logger.debug()) {
                    String debugMsg = listType + " " + keyName + " " + extraJson + " impression " + jsonArray.toString();
                    Logger.d(TAG, debugMsg);
                }
                if (isDebug()) {
                    Logger.i(TAG, "save old: " + info.list_type + " " + info.key_name + " " + info.extraJson + " impression " + info.impression_array);
                    sendTestImpression("save_old", info);
                }
            }
        }
    }

    /**
     * Stamps every entry with the current session id, overwriting any earlier value, before
     * saving.
     */
    public void saveImpressionData(List<ImpressionSaveData> dataList) {
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        long sessionId = getSessionId();
        for (ImpressionSaveData item : dataList) {
            item.session_id = sessionId;
        }
        WendaDatabase.getInstance().saveImpressionData(dataList);
        if (isDebug()) {
            for (ImpressionSaveData item : dataList) {
                Logger.i(TAG, "save impression:" + item.list_type + " " + item.key_name + " " + item.extraJson + " impression " + item.impression_array);
                sendTestImpression("save_new", item);
            }
        }
    }
}
