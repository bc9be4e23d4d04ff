/*
 * Background service that uploads actions and requests queued in BaseAppData and then stops
 * itself. startSync launches a BatchSyncThread unless one is already registered. That thread
 * drains three queues in order: v2 item actions packed into a pipe-separated header, v3 actions
 * posted as a gzipped JSON body, and stored single requests sent as GET or POST with a retry
 * count. Each drain walks its queue with a timestamp cursor starting at 0, deletes records after a
 * successful send, and ends when the cursor stops moving or the thread is cancelled. The thread
 * field and stop flag are guarded by the service's monitor.
 */
package com.ss.android.newmedia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.account.SpipeData;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.app.AppHooks;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.message.HttpHeaderItem;
import com.ss.android.model.DislikeEvent;
import com.ss.android.model.FeedItem;
import com.ss.android.model.SingleFeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchActionService extends Service {

    /**
     * Holds the registered sync thread, or null. Every read and write happens under the service's
     * monitor, through synchronized methods or the block at the end of run, so two startSync calls
     * cannot both register a thread.
     */
    private BatchSyncThread mSyncThread;
    private BaseAppData mDataSource;
    /**
     * Becomes true in onDestroy and is never reset. After that, neither stopSelfIfIdle nor a
     * finishing thread calls stopSelf.
     */
    private boolean mStopRequested = false;

    /**
     * Set in onCreate. Because the reference is weak, it does not by itself keep a destroyed
     * service reachable, and requestStop does nothing when it is unset or already cleared.
     */
    private static WeakReference<BatchActionService> sInstance;

    /**
     * stop service if exist instance
     */
    public static void requestStop() {
        // Reads the reference once so the null check and the call use the same object.
        // stopSelfIfIdle cancels any registered sync thread before stopping.
        BatchActionService instance = (sInstance != null) ? sInstance.get() : null;
        if (instance != null) {
            instance.stopSelfIfIdle();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws; work starts only through onStart or onStartCommand.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate() {
        sInstance = new WeakReference<>(this);
        mDataSource = BaseAppData.inst();

        // The init hook is optional. When one is set it receives this service before any sync
        // thread exists, because Android calls onCreate before any start callback.
        AppHooks.InitHook initHook = AppHooks.getInitHook();
        if (initHook != null) {
            initHook.tryInit(this);
        }
    }

    @Override
    public synchronized void onDestroy() {
        if (mSyncThread != null) {
            // Cancel is only a request. The drain loops check isCanceled between batches, so work
            // already under way in the thread can still finish.
            mSyncThread.cancel();
            mSyncThread = null;
        }
        // Setting this flag stops a finishing thread from calling stopSelf on a service that is
        // already destroyed.
        mStopRequested = true;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Legacy start callback, routed the same way as onStartCommand.
        startSync();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startSync();
        // Not sticky: if the process is killed, Android does not recreate the service without a
        // new start, and records that were not deleted stay in the data source.
        return Service.START_NOT_STICKY;
    }

    private synchronized void startSync() {
        Logger.i("BatchActionService", "onService");
        // A repeat start while a thread is registered does nothing.
        if (null == mSyncThread) {
            mSyncThread = new BatchSyncThread(this);
            mSyncThread.start();
        }
    }

    private synchronized void stopSelfIfIdle() {
        // Unregistering here means a later startSync launches a fresh thread, even while the
        // cancelled one is still finishing its current batch.
        if (mSyncThread != null) {
            mSyncThread.cancel();
            mSyncThread = null;
        }

        if (!mStopRequested) {
            stopSelf();
        }
    }

    class BatchSyncThread extends AbsApiThread {

        private Context mContext;

        public BatchSyncThread(Context context) {
            super("BatchSyncThread");
            // Keeps the application context, which outlives the service. It is used for network
            // checks and AppLog.
            mContext = context.getApplicationContext();
            return;
        }

        @Override
        public void run() {
            // The order fixes what is sent first: v2 item actions, then v3 actions, then single
            // stored requests. A cancel stops whichever drain is running, and the later drains
            // return at their first check.
            Logger.i("BatchActionService", "start batch_item_action");

            // 批量上传操作(item版)
            batchSendActionV2();

            // 批量上传操作(v3版)
            batchSendActionV3();

            sendNetRequest();

            synchronized (BatchActionService.this) {
                // Clears the field only if it still names this thread. stopSelfIfIdle or onDestroy
                // may already have cleared it, and startSync may since have registered a newer
                // thread. The service stops only when no newer thread is registered and onDestroy
                // has not run.
                if (mSyncThread == this) {
                    mSyncThread = null;
                }

                Logger.i("BatchActionService", "stop batch_item_action");
                if ((mSyncThread == null) && !mStopRequested) {
                    BatchActionService.this.stopSelf();
                }
            }

            return;
        }

        // send each json item action by network
        private void sendNetRequest() {
            // Unlike the other two drains, this loop checks the network itself before each
            // request, so going offline ends it without touching the remaining records.
            long min_time = 0;
            while (true) {
                if (isCanceled()) {
                    return; // return if canceled
                }

                // if network is unavailable, return.
                if (mContext == null || !NetworkUtils.isNetworkAvailable(mContext)) {
                    return;
                }
                long next_min_time = sendNetRequest(min_time);
                if (next_min_time == min_time) {
                    return; // if no data be processed, break while loop.
                } else {
                    min_time = next_min_time;
                }
            }
        }

        // send action that is packed result of multi actions
        private void batchSendActionV2() {
            // The network is checked only inside postActionUnit, so offline batches still move the
            // cursor forward but are not deleted.
            long min_time = 0;
            while (true) {
                if (isCanceled()) {
                    return; // return if canceled
                }

                // Worked example: a batch with valid timestamps 1000, 1500 and 1200 moves the
                // cursor from 0 to 1500. If the next fetch from 1500 yields no valid timestamp
                // above 1500, the cursor comes back unchanged and the loop ends.
                long next_min_time = sendActionV2Batch(min_time);
                if (next_min_time == min_time) {
                    return; // if no data be processed, break while loop.
                } else {
                    min_time = next_min_time;
                }
            }
        }

        // send actions
        private void batchSendActionV3() {
            // This is the same cursor loop over DislikeEvent records. An offline postActionsV3
            // returns false, so the cursor advances without any deletion.
            long min_time = 0;
            while (true) {
                if (isCanceled()) {
                    return; // return if canceled
                }

                long next_min_time = sendActionV3Batch(min_time);
                if (next_min_time == min_time) {
                    return; // if no data be processed, break while loop.
                } else {
                    min_time = next_min_time;
                }
            }
        }

        // return next_min_time that will be used in next sending net request.
        private long sendNetRequest(final long cameFrom) {
            // Returns the cursor unchanged, which ends the loop, when there is no data source or
            // no further request.
            SingleFeedItem item = null;
            if (mDataSource != null) {
                item = mDataSource.getNextNetRequest(cameFrom);
            }
            if (item == null) {
                return cameFrom;
            }

            // The cursor moves to this item's timestamp whatever happens to the item. A request
            // with an empty URL is deleted without being sent.
            long nextCameFrom = item.timestamp;
            if (item == null || StringUtils.isEmpty(item.url)) {
                mDataSource.deleteNetRequest(item);
                return nextCameFrom;
            }

            Logger.i("BatchActionService", "开始发送请求:" + item.toString());
            boolean success = false;
            String result = null;
            try {
                // Method 1 means POST, and params is parsed as a JSON object whose keys and string
                // values become request headers. Any other method value sends a GET. A parse
                // failure is caught around the header loop, so the headers added before it are
                // kept.
                if (item.method == 1) {
                    List<HttpHeaderItem> headers = new ArrayList<>();
                    if (item.params != null) {
                        try {
                            JSONObject headerContent = new JSONObject(item.params);
                            for (Iterator<String> iterator = headerContent.keys(); iterator != null && iterator.hasNext(); ) {
                                String key = iterator.next();
                                String value = headerContent.optString(key);
                                headers.add(new HttpHeaderItem(key, value));
                            }
                        } catch (Exception e) {
                            Logger.throwException(e);
                        }
                    }

                    result = NetworkUtils.executePost(1048576, item.url, headers);
                } else {
                    result = NetworkUtils.executeGet(1048576, item.url);
                }

                // Any exception from sending or checking leaves success false and counts as one
                // failed attempt.
                success = isApiSuccess(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (success) {
                mDataSource.deleteNetRequest(item);
                Logger.i("BatchActionService", "发送成功; " + item.url);
            } else {
                Logger.i("BatchActionService", "发送失败; " + item.url + ";已重试的次数:" + item.retryCount);
                // Each failure increments retryCount. Starting from 0, the sixth failure makes it
                // 6, which exceeds 5 and deletes the record; earlier failures save the new count
                // through updateNetRequest.
                item.retryCount++;
                if (item.retryCount > 5) { //大于5次，删除
                    mDataSource.deleteNetRequest(item);
                } else {
                    mDataSource.updateNetRequest(item);
                }
            }
            // Both branches return the item's timestamp; this check only reports a cursor that did
            // not move forward.
            if (cameFrom >= nextCameFrom) {
                Logger.alertErrorInfo("sendNetRequest : next_min_time >= max_time: " + cameFrom + " " + nextCameFrom);
                return nextCameFrom;
            }
            return nextCameFrom;
        }

        // return next_min_time
        private long sendActionV2Batch(final long startTime) {
            List<FeedItem> list;
            if (mDataSource != null) {
                // Fetches a batch starting at the cursor, with 200 as the second argument. No data
                // source or an empty batch returns the cursor unchanged, which ends the drain.
                list = mDataSource.getItemActions(startTime, 200);// 批量上传操作
            } else {
                list = null;
            }

            if (list == null || list.isEmpty()) {
                return startTime;
            }

            long nextStartTime = 0;
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (FeedItem item : list) {
                // Only items that have an item, a positive group id, a positive platform and a
                // positive timestamp count. Such an item moves the cursor even when its platform
                // has no name and is left out of the payload. Entries are
                // platform-groupId-itemId-aggrType-seconds joined by |. For example, name P, group
                // 12, item 34, aggr type 1 and timestamp 1500000 ms give P-12-34-1-1500.
                if (item.item != null && item.item.mGroupId > 0 && item.platform > 0 && item.timestamp > 0) {
                    if (nextStartTime < item.timestamp) {
                        nextStartTime = item.timestamp; // 最新的一条item的时间戳
                    }
                    String platform = SpipeData.getPlatformName(item.platform);
                    if (platform == null) {
                        continue;
                    }
                    long timestamp = item.timestamp / 1000;
                    if (first) {
                        first = false;
                    } else {
                        sb.append("|");
                    }
                    sb.append(platform);
                    sb.append("-");
                    sb.append(item.item.mGroupId);
                    sb.append("-");
                    sb.append(item.item.mItemId);
                    sb.append("-");
                    sb.append(item.item.mAggrType);
                    sb.append("-");
                    sb.append(timestamp);
                }
            }

            // If no valid item is newer than the cursor, for instance when none is valid and
            // nextStartTime stays 0, the cursor returns unchanged. The drain then ends and nothing
            // is deleted.
            if (startTime >= nextStartTime) {
                Logger.w("BatchActionService", "sendActionV2 : next_min_time >= max_time: " + startTime + " " + nextStartTime);
                return startTime;
            }

            // On success the whole fetched list is deleted, including invalid items that were
            // never sent. On failure the records stay stored, but the cursor still moves past
            // them.
            boolean ret = postActionUnit(sb.toString());
            if (ret) {
                // clear published actions
                if (mDataSource != null) {
                    mDataSource.deleteItemActions(list);
                }
            }

            return nextStartTime;
        }

        private long sendActionV3Batch(final long startTime) {
            List<DislikeEvent> list;
            if (mDataSource != null) {
                list = mDataSource.getBatchActions(startTime, 200);
            } else {
                list = null;
            }

            if (list == null || list.isEmpty()) {
                return startTime;
            }

            long nextStartTime = 0;
            JSONArray actionArray = new JSONArray();
            for (DislikeEvent action : list) {
                // Invalid events neither move the cursor nor get sent, but they are deleted with
                // the batch when the post succeeds.
                if (!action.isValid()) {
                    continue;
                }

                if (nextStartTime < action.timestamp) {
                    nextStartTime = action.timestamp; // 最新的一条action的时间戳
                }

                // Each event becomes an object with action, type, timestamp in seconds and, when
                // present, item ids, filter words and extra. A JSONException drops only that
                // event, whose timestamp has already moved the cursor.
                long timestamp = action.timestamp / 1000;
                JSONObject obj = new JSONObject();
                try {
                    obj.put("action", action.action);
                    obj.put("type", action.type);
                    if (action.item != null) {
                        obj.put("id", action.item.mGroupId);
                        obj.put("item_id", action.item.mItemId);
                        obj.put("aggr_type", action.item.mAggrType);
                    }
                    obj.put("timestamp", timestamp);
                    if (action.hasFilterWords()) {
                        obj.put("filter_words", action.filterWords);
                    }
                    if (action.hasExtra()) {
                        obj.put("extra", action.extra);
                    }
                    actionArray.put(obj);
                } catch (JSONException e) {
                    Logger.e("BatchActionService", "exception in sendActionV3 : " + e.toString());
                }
            }

            if (startTime >= nextStartTime) {
                Logger.w("BatchActionService", "sendActionV3 : next_min_time >= max_time: " + startTime + " " + nextStartTime);
                return startTime;
            }

            // The whole fetched list is deleted only after postActionsV3 reports success.
            boolean ret = postActionsV3(actionArray);
            if (ret) {
                // clear published actions
                if (mDataSource != null) {
                    mDataSource.deleteBatchActions(list);
                }
            }

            return nextStartTime;
        }

        private boolean postActionUnit(String actionUnit) {
            // Being offline, or an empty unit because every valid item lacked a platform name,
            // returns false, so the caller keeps the batch.
            if (mContext == null || !NetworkUtils.isNetworkAvailable(mContext)) {
                return false;
            }

            if (StringUtils.isEmpty(actionUnit)) {
                return false;
            }

            List<HttpHeaderItem> headers = new ArrayList<>();
            // The whole batch travels in the action_unit request header rather than a body,
            // together with item_version set to 2.
            headers.add(new HttpHeaderItem("action_unit", actionUnit));
            headers.add(new HttpHeaderItem("item_version", "2"));

            // Up to two attempts. An empty reply, or two attempts failing with other errors,
            // returns false and keeps the page; an HttpResponseException returns true, so the
            // caller deletes the page.
            int retry_times = 2;
            for (int i = 0; i < retry_times; ++i) {
                try {
                    String response = NetworkUtils.executePost(8192, SpipeData.BATCH_ITEM_ACTION_URL, headers);
                    if (response == null || response.length() == 0) {
                        return false;
                    }

                    JSONObject jsonObj = new JSONObject(response);
                    return isApiSuccess(jsonObj);
                } catch (Throwable e) {
                    if (e instanceof HttpResponseException) {
                        return true;
                    }
                }
            }

            return false;
        }

        private boolean postActionsV3(JSONArray array) {
            if (mContext == null || !NetworkUtils.isNetworkAvailable(mContext)) {
                return false;
            }

            if (array == null || array.length() <= 0) {
                return false;
            }

            try {
                // The body is a JSON object holding actions and, when AppLog supplies one,
                // time_sync. It is encoded as UTF-8 and posted gzip-compressed with a JSON content
                // type. Any Throwable, including an HttpResponseException, is logged and returns
                // false, so unlike postActionUnit the batch is kept.
                JSONObject post_content = new JSONObject();
                post_content.put("actions", array);

                JSONObject time_sync = AppLog.getInstance(mContext).getTimeSync();
                if (time_sync != null) {
                    post_content.put("time_sync", time_sync);
                }

                byte[] postData = post_content.toString().getBytes("UTF-8");
                String response = NetworkUtils.executePost(-1, SpipeData.BATCH_ACTION_URL, postData,
                        com.bytedance.common.utility.NetworkUtils.CompressType.GZIP, "application/json; charset=utf-8");
                if (response == null || response.length() == 0) {
                    return false;
                }

                JSONObject jsonObj = new JSONObject(response);
                return isApiSuccess(jsonObj);
            } catch (Throwable e) {
                Logger.e("BatchActionService", "throwable in doSendActionsV3 : " + e.toString());
            }

            return false;
        }
    }
}
