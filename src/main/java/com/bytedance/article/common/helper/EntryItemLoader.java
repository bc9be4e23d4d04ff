/*
 * Loads EntryItem data by id for UI callers, combining a synchronous cache lookup with an
 * asynchronous fetch whose results arrive on the main thread. getEntryItem answers from an
 * in-memory map or from EntryItem.optObtain. queryEntryItem starts or joins one EntryItemTask per
 * id, kept in entryTasks. Each task fetches through SubscribeHelper when run and posts the outcome
 * to the main-looper handler. There, handleMsg caches the item, drops the finished task and calls
 * every callback registered on it.
 */
package com.bytedance.article.common.helper;

import android.os.Looper;
import android.os.Message;

import com.bytedance.article.common.model.detail.EntryItem;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.ExpiringCache;
import com.bytedance.common.utility.collection.MaxSizeLinkedHashMap;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.bytedance.frameworks.baselib.network.dispatcher.RequestTask;
import com.ss.android.article.base.feature.subscribe.SubscribeHelper;
import com.ss.android.common.callback.SSCallback;

import java.util.ArrayList;

public class EntryItemLoader implements WeakHandler.IHandler {

    private static EntryItemLoader instance;
    /**
     * In-flight tasks keyed by id, so repeated queries for the same id share one fetch.
     */
    private ExpiringCache<Long, EntryItemTask> entryTasks;
    /**
     * Bound to the main looper, so handleMsg, and therefore every callback, runs on the main
     * thread.
     */
    private WeakHandler handler;

    private MaxSizeLinkedHashMap<Long, EntryItem> entryItemCache;

    private EntryItemLoader() {
        entryTasks = new ExpiringCache<>();
        handler = new WeakHandler(Looper.getMainLooper(), this);
        entryItemCache = new MaxSizeLinkedHashMap<>(30, 10, true);
    }

    /**
     * Lock for the double-checked creation in getInstance.
     */
    private static Object instanceLock = new byte[0];

    public static EntryItemLoader getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new EntryItemLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMsg(Message msg) {
        final int what = msg.what;
        final Object data = msg.obj;
        // A what of 1 means the fetch completed and 2 means the task saw a cancel. In both cases
        // obj is the array {id, item or null, callback list, task} built in EntryItemTask.run.
        switch (what) {
            case 1: // task finished
            case 2: // task canceled
                try {
                    Object[] objs = (Object[]) data;
                    long id = (Long) objs[0];
                    EntryItem entryItem = (EntryItem) objs[1];

                    // An item fetched by a task that was canceled afterwards is still cached,
                    // because a cancel seen after the fetch still carries the item.
                    if (entryItem != null) {
                        entryItemCache.put(id, entryItem);
                    }

                    ArrayList<SSCallback> callbacks = (ArrayList<SSCallback>) objs[2];
                    EntryItemTask task = (EntryItemTask) objs[3];

                    // A newer task for the same id may already have replaced this one in
                    // entryTasks. The entry is removed only if it still points at this task, so
                    // the newer one stays joinable.
                    if (task == entryTasks.get(id)) {
                        entryTasks.remove(id);
                        Logger.d("GetEntryItemHelper", "remove task; id:" + id);
                    }

                    final int VALID = 1;
                    final int INVALID = 2;
                    int dataFlag = INVALID;
                    // Callbacks receive 1 only for a completed, uncanceled task. A fetch that
                    // threw still arrives as what 1 with a null item, so callers must check the
                    // item as well.
                    if (what != 2 && !task.isCanceled()) {
                        dataFlag = VALID;
                    }
                    Logger.d("GetEntryItemHelper", "got data : " + (entryItem != null) + "; action_cancel :" + (what == 2));
                    if (callbacks != null) {
                        for (SSCallback callback : callbacks) {
                            if (callback == null) {
                                continue;
                            }
                            callback.onCallback(dataFlag, id, entryItem);
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, such as a bad cast, goes to Logger.throwException instead
                    // of escaping the handler.
                    Logger.throwException(e);
                }
                break;
            default:
                break;
        }
    }

    public EntryItem getEntryItem(final long id) {
        UIUtils.assertInUIThread();
        if (id <= 0) {
            Logger.w("GetEntryItemHelper", "getEntryItem -  mMediaId <= 0");
            return null;
        }
        EntryItem entryItem = entryItemCache.get(id);
        // A cached item counts only if its id matches and it has a share URL. Otherwise the code
        // falls back to EntryItem.optObtain and caches that result if it passes the same test.
        if (entryItem == null || entryItem.mId != id || StringUtils.isEmpty(entryItem.mShareUrl)) {
            entryItem = EntryItem.optObtain(id);
            if (entryItem != null && entryItem.mId == id && !StringUtils.isEmpty(entryItem.mShareUrl)) {
                Logger.d("GetEntryItemHelper", "getEntryItem -  have get data from EntryItem cache ");
                entryItemCache.put(id, entryItem);
                return entryItem;
            }
            Logger.d("GetEntryItemHelper", "getEntryItem -  not get data");
            // This lookup never starts a fetch; queryEntryItem is the asynchronous path.
            return null;
        }

        Logger.d("GetEntryItemHelper", "getEntryItem -  have get data from cache");
        return entryItem;
    }

    public void queryEntryItem(final long id, SSCallback callback) {
        // Invalid ids and null callbacks are dropped silently, before the UI-thread assertion
        // runs.
        if (id <= 0 || callback == null) {
            return;
        }
        UIUtils.assertInUIThread();
        EntryItemTask task = null;
        // A running task is joined by adding the callback. A finished or canceled task is replaced
        // by a new one under the same id.
        if ((task = entryTasks.get(id)) != null
                && !task.isCanceled() && !task.finished) {
            task.addCallback(callback);
            Logger.d("GetEntryItemHelper", "queryEntryItem , add old task;  mMediaId:" + id);
        } else {
            task = new EntryItemTask(id, callback);
            entryTasks.put(id, task);
            task.start();
            Logger.d("GetEntryItemHelper", "queryEntryItem , add new task;  mMediaId:" + id);
        }
    }

    private class EntryItemTask extends RequestTask {

        private ArrayList<SSCallback> callbacks = new ArrayList<>();
        private long mediaId;
        /**
         * Set in run just before the result message is posted, so queryEntryItem stops joining a
         * task whose callbacks are about to be delivered.
         */
        private volatile boolean finished;

        protected EntryItemTask(long mediaId, SSCallback callback) {
            super("GetEntryItemTask", IRequest.Priority.IMMEDIATE);
            this.mediaId = mediaId;
            callbacks.add(callback);
        }

        public void addCallback(SSCallback callback) {
            if (callback == null) {
                return;
            }
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }

        /**
         * Returns the live list itself; handleMsg later iterates this same list object.
         */
        private ArrayList<SSCallback> getCallbacks() {
            synchronized (callbacks) {
                return callbacks;
            }
        }

        @Override
        public void run() {
            super.run();
            // Cancellation is checked both before and after the fetch. The post-fetch check still
            // sends whatever item was fetched, as what 2.
            if (isCanceled()) {
                finished = true;
                handler.obtainMessage(2, new Object[]{mediaId, null, getCallbacks(), this}).sendToTarget();
                return;
            }
            EntryItem entryItem = null;
            try {
                entryItem = SubscribeHelper.fetchEntryItem(mediaId);
            } catch (Throwable e) {
                Logger.w("GetEntryItemHelper", "get pgc entryItem exception: " + e);
            }
            if (isCanceled()) {
                finished = true;
                handler.obtainMessage(2, new Object[]{mediaId, entryItem, getCallbacks(), this}).sendToTarget();
                return;
            }
            finished = true;
            handler.obtainMessage(1, new Object[]{mediaId, entryItem, getCallbacks(), this}).sendToTarget();
        }
    }
}
