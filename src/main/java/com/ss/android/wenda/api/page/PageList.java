/*
 * Runs paged loading of a list of T items built from responses of type P. load() gets a Call from
 * createCall and either enqueues it on the network or first runs loadFromCache on a background
 * executor, posting the cache result back to the main thread. Each result goes through
 * onLoadCompleted: the subclass merges it into mItems, checkHasNextPage decides whether more pages
 * remain, and every PageListListener is notified. The requesting flag blocks a new load until the
 * current one completes or fails. The dirty flag lets a list with no more pages load again.
 */
package com.ss.android.wenda.api.page;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.core.thread.TTExecutor;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.wenda.api.network.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public abstract class PageList<P, T> implements Callback<P> {

    protected ParamsMap params;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true so the first load passes the guard in load; it becomes false when createCall
     * returns null or checkHasNextPage says no, after which load does nothing until markDirty is
     * called.
     */
    private boolean hasMoreData = true;
    private boolean requesting;
    private boolean dirty;
    private long requestStartTime;
    private P data;
    protected final List<T> mItems = new ArrayList<>();
    private final List<PageListListener> listeners = new ArrayList<>();

    /**
     * Holds the size of mItems taken just before the last mergeData, so if a merge appends 10
     * items to 20, getItemCount returns 20, the index of the first new item.
     */
    private int itemCount;

    public int getItemCount() {
        return itemCount;
    }

    private Call<P> call;

    protected PageList() {
    }

    public final void refresh() {
        load(false);
    }

    /**
     * 加载数据，requestNow为false且允许读缓存时先加载缓存
     * @param requestNow 是否跳过缓存直接请求网络
     */
    public final void load(boolean requestNow) {
        // Ignores calls while a request is in flight, and when the last page has been reached
        // unless the list was marked dirty.
        if (requesting || (!hasMoreData && !dirty)) {
            return;
        }
        Call<P> call = createCall();
        // A null call is treated as "no further pages", so later loads stop until the list is
        // marked dirty.
        if (call == null) {
            hasMoreData = false;
            return;
        }
        requesting = true;
        this.call = call;
        if (requestNow || !shouldLoadCache()) {
            requestNetwork();
        } else {
            requestCache();
        }
        requestStartTime = System.currentTimeMillis();
    }

    /**
     * 强制刷新
     */
    public final void forceRefresh() {
        markDirtyAndLoad(false);
    }

    public final void markDirtyAndLoad(boolean forceNetwork) {
        markDirty();
        load(forceNetwork);
    }

    public final void markDirty() {
        dirty = true;
    }

    protected abstract void mergeData(P data, List<T> items);

    protected abstract Call<P> createCall();

    protected P loadFromCache(Call<P> call) throws Exception {
        return null;
    }

    protected abstract boolean checkHasNextPage(P data);

    public final void addListener(PageListListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(PageListListener listener) {
        listeners.remove(listener);
    }

    public final P getData() {
        return data;
    }

    public final boolean hasMore() {
        return hasMoreData;
    }

    /**
     * True before any data has arrived or after markDirty; listeners receive it as the first
     * argument of their callbacks.
     */
    protected final boolean isDataStale() {
        return data == null || dirty;
    }

    public void onPrepare() {

    }

    private void requestNetwork() {
        Logger.i("PageList", "requestNetwork");
        notifyLoadStarted(isDataStale(), false);
        call.enqueue(this);
    }

    private void requestCache() {
        Logger.i("PageList", "requestCache");
        notifyLoadStarted(isDataStale(), true);
        // Runs off the main thread; deliverResult is reached on every path, with null when the
        // call was already cancelled or loadFromCache threw.
        TTExecutor.getTTExecutor().executeApiTask(new PriorityTask() {
            @Override
            protected void runTask() {
                if (call.isCanceled()) {
                    deliverResult(null);
                    return;
                }
                P data = null;
                try {
                    data = loadFromCache(call);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    deliverResult(data);
                }
            }
        });
    }

    private void deliverResult(final P data) {
        // Posting to the main looper means cache results and the listener callbacks they trigger
        // run on the main thread.
        mainHandler.post(new PriorityTask() {
            @Override
            protected void runTask() {
                onLoadCompleted(data, true);
            }
        });
    }

    private void onLoadCompleted(P data, boolean fromCache) {
        Logger.i("PageList", "onLoadCompleted：" + fromCache);
        boolean executeCleanup = true;
        // A null cache result or shouldRefreshAfterCache starts the network request right away;
        // cleanup is skipped so requesting stays true and call is kept for that request.
        if (fromCache && (shouldRefreshAfterCache() || data == null)) {
            Logger.i("PageList", "requestAfterLoadCache");
            requestNetwork();
            executeCleanup = false;
        }
        // Read before the state is reset below, so listeners learn whether this result replaces
        // stale data.
        final boolean refresh = isDataStale();
        if (data != null) {
            itemCount = mItems.size();
            mergeData(data, mItems);
            hasMoreData = checkHasNextPage(data);
            this.data = data;
            notifyLoadFinished(refresh, fromCache);
        }
        // Prefetch runs only for network results, on the default executor, and onDataLoaded may
        // receive null when the body was null.
        if (!fromCache && shouldPrefetch()) {
            TTExecutor.getTTExecutor().executeDefaultTask(new PriorityTask() {
                @Override
                protected void runTask() {
                    onDataLoaded(data);
                }
            });
        }

        if (executeCleanup) {
            requesting = false;
            dirty = false;
            call = null;
        }
    }

    @Override
    public void onResponse(Call<P> call, SsResponse<P> response) {
        onLoadCompleted(response.body(), false);
    }

    @Override
    public void onFailure(Call<P> call, Throwable t) {
        // Clears the request state so the next load can retry; mItems and data keep their previous
        // contents.
        final boolean refresh = isDataStale();
        requesting = false;
        dirty = false;
        this.call = null;
        for (PageListListener listener : listeners) {
            listener.onLoadFailed(refresh, t);
        }
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void setParams(ParamsMap params) {
        this.params = params;
    }

    private void notifyLoadStarted(boolean isDataStale, boolean fromCache) {
        for (PageListListener listener : listeners) {
            listener.onLoadStarted(isDataStale, fromCache);
        }
    }

    private void notifyLoadFinished(boolean isDataStale, boolean fromCache) {
        for (PageListListener listener : listeners) {
            listener.onLoadFinished(isDataStale, fromCache);
        }
    }

    public final T removeItem(int index) {
        return mItems.remove(index);
    }

    public void removeRange(int fromIndex, int count) {
        int endIndex = fromIndex + count;
        // Out-of-range arguments are ignored rather than thrown; with 5 items, fromIndex 3 and
        // count 3 give endIndex 6, which exceeds 5, so nothing is removed.
        if (fromIndex < 0 || endIndex > mItems.size() || count < 0) {
            return;
        }
        mItems.subList(fromIndex, endIndex).clear();
    }

    public final void addItem(int index, T item) {
        mItems.add(index, item);
    }

    public final int size() {
        return mItems.size();
    }

    public final boolean isListEmpty() {
        return mItems.isEmpty();
    }

    public final List<T> copyItems() {
        List<T> copyItems = new ArrayList<>(mItems.size());
        copyItems.addAll(mItems);
        return copyItems;
    }

    protected void onDataLoaded(final P data) {

    }

    protected boolean shouldLoadCache() {
        return false;
    }

    protected boolean shouldRefreshAfterCache() {
        return false;
    }

    protected boolean shouldPrefetch() {
        return false;
    }

    protected void executeTask(PriorityTask task) {
        // A null task is dropped silently instead of being handed to the executor.
        if (task == null) {
            return;
        }
        TTExecutor.getTTExecutor().executeDefaultTask(task);
    }
}
