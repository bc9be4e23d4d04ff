/*
 * Holds a paged list of items in memory and loads pages on a background thread, passing each
 * result back through a handler. A call to refresh or reload goes to load, which increments
 * requestSeq and starts a thread that runs fetchPage. The outcome is posted as message 10 or 11,
 * and handleMsg passes it to onLoadResult, which ignores any result whose id no longer equals
 * requestSeq. A refresh result replaces the list, while later pages are appended after mergeItems
 * filters them, and registered listeners are told of each outcome. Subclasses supply fetchPage and
 * mergeItems and may reshape items in processNewItems.
 */
package com.ss.android.account.request;

import android.content.Context;
import android.os.Message;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ListManager<T> implements WeakHandler.IHandler {
    /**
     * fetchPage fills this on the worker thread, and it reaches onLoadResult as the message
     * object; requestId is the requestSeq value of the load that created it.
     */
    public static class ListResult<T> {
        public final int requestId;
        public List<T> items;
        public String nextCursor;
        public String pageToken;
        public long timestamp;
        public int total;
        public int index;
        public int offset;
        public int limit;
        public int nextCount;
        public int pageCount;
        public int itemFlags;
        /**
         * This value is kept when a failed fetch sets no code of its own; onLoadResult also
         * replaces any code at or below zero with 18.
         */
        public int errorCode = 18;
        public boolean hasMore;
        public boolean flagged;
        public ListResult(int requestId) {
            this.requestId = requestId;
        }
    }

    public static interface ListChangeListener {
        /**
         * The second argument says whether the list content changed, not only whether the request
         * succeeded; a failed load passes false with a non-zero code.
         */
        void onListChanged(boolean loading, boolean success, int errorCode);
    }

    /**
     * Set to the current time after each successful refresh; loadIfNeeded starts a load only while
     * the list is empty and this is still zero or less.
     */
    protected long lastLoadTime = 0;
    /**
     * Each load increments this, and only the result whose id equals the latest value is applied.
     */
    protected int requestSeq;
    protected String pageToken;
    /**
     * Next cursor taken from the last non-empty refresh and sent as the token of the next refresh;
     * reset clears it.
     */
    protected String cursor;
    /**
     * These four are copied from a refresh result's offset, limit, nextCount and pageCount;
     * appended pages leave them unchanged.
     */
    protected int nextIndex = 0;
    protected int prevIndex = 0;
    protected int nextCount = 0;
    protected int prevCount = 0;
    protected int total;
    /**
     * True from load until the matching result is handled; while it is true, further load calls
     * are ignored.
     */
    protected boolean loading;
    protected boolean hasMore;
    /**
     * Tells onLoadResult whether the load in flight replaces the list (true) or appends to it.
     */
    protected boolean refreshing;
    protected WeakHandler handler;
    /**
     * Changed only in onLoadResult and reset; getItems gives callers copies.
     */
    protected final List<T> items;
    protected final Context appContext;
    protected final WeakContainer<ListChangeListener> listeners;
    protected long serverTime;

    protected ListManager(Context context) {
        appContext = context.getApplicationContext();
        handler = new WeakHandler(this);
        items = new ArrayList<>();
        listeners = new WeakContainer<>();
    }

    public void addListener(ListChangeListener l) {
        listeners.add(l);
    }

    public void removeListener(ListChangeListener l) {
        listeners.remove(l);
    }

    /**
     * Loads only on first use, so a list that has items or has had a successful refresh is left
     * alone. Without a network it reports code 12 to listeners instead of starting a request.
     */
    public void loadIfNeeded() {
        if (items.isEmpty() && lastLoadTime <= 0) {
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                refresh();
            } else {
                notifyListeners(false, 12);
            }
        }
    }

    public void refresh() {
        load(true);
    }

    /**
     * An empty list gets a full refresh; otherwise the next page is appended.
     */
    public void reload() {
        if (items.isEmpty()) {
            load(true);
        } else {
            load(false);
        }
    }

    /**
     * Returns a shallow copy, so callers cannot change the managed list through it.
     */
    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void handleMsg(Message msg) {
        boolean success;
        switch (msg.what) {
            case 10:
                success = true;
                break;
            case 11:
                success = false;
                break;
            default:
                return;
        }
        final int requestId = msg.arg1;
        if (msg.obj instanceof ListResult) {
            @SuppressWarnings("unchecked")
            ListResult<T> result = (ListResult<T>) msg.obj;
            onLoadResult(requestId, success, result);
        }
    }

    protected void onLoadResult(int requestId, boolean success, ListResult<T> result) {
        // A result from an older load is ignored, and the loading flag is left as it is.
        if (requestId != requestSeq) {
            return;
        }
        loading = false;
        if (success) {
            List<T> newItems = processNewItems(result.items);
            boolean notify;
            if (refreshing) {
                // An empty refresh whose next cursor matches the saved non-empty cursor leaves the
                // list alone and reports no change. Any other empty refresh clears the list, sets
                // hasMore to false and empties pageToken.
                boolean empty = newItems == null || newItems.isEmpty();
                if (empty) {
                    if (!StringUtils.isEmpty(cursor) && cursor.equals(result.nextCursor)) {
                        notify = false;
                    } else {
                        hasMore = false;
                        items.clear();
                        total = 0;
                        nextIndex = result.offset;
                        prevIndex = result.limit;
                        nextCount = result.nextCount;
                        prevCount = result.pageCount;
                        notify = true;
                        pageToken = "";
                    }
                } else {
                    // A non-empty refresh replaces the list and takes the cursor and paging values
                    // from the result. total is raised to the list size if the server reported
                    // fewer, so total 5 with 8 items becomes 8.
                    items.clear();
                    items.addAll(newItems);
                    hasMore = result.hasMore;
                    cursor = result.nextCursor;
                    total = result.total;
                    if (total < items.size()) {
                        total = items.size();
                    }
                    nextIndex = result.offset;
                    prevIndex = result.limit;
                    nextCount = result.nextCount;
                    prevCount = result.pageCount;
                    pageToken = result.pageToken;
                    notify = true;
                }
                // Recorded for every successful refresh, empty or not, so loadIfNeeded will not
                // load again.
                lastLoadTime = System.currentTimeMillis();
            } else if (result.items == null || result.items.isEmpty()) {
                hasMore = false;
                pageToken = result.pageToken;
                if (total > items.size()) {
                    total = items.size();
                }
                notify = false;
            } else {
                // mergeItems returns only the items to add, not the whole list. The raw
                // result.items is what is tested for emptiness above, while the processed newItems
                // is what gets merged here.
                List<T> mergedItems = mergeItems(items, newItems);
                items.addAll(mergedItems);
                hasMore = result.hasMore;
                pageToken = result.pageToken;
                // Both branches notify listeners. A positive total that differs from the current
                // one replaces it, and total is then raised to at least the list size.
                if (result.total > 0 && result.total != total) {
                    notify = true;
                    total = result.total;
                } else {
                    notify = true;
                }
                if (total < items.size()) {
                    total = items.size();
                }
            }
            serverTime = result.timestamp;
            // loading is already false at this point, so listeners see the load as finished.
            notifyListeners(notify, 0);
        } else {
            int errorCode = result.errorCode;
            if (errorCode <= 0) {
                errorCode = 18;
            }
            notifyListeners(false, errorCode);
        }
    }

    /**
     * Afterwards items is empty and lastLoadTime is zero, so loadIfNeeded will load again;
     * hasMore, pageToken, loading and requestSeq are not changed.
     */
    protected void reset() {
        items.clear();
        total = 0;
        lastLoadTime = 0;
        cursor = null;
    }

    /**
     * Each listener receives the current loading flag, and null entries are skipped.
     */
    protected void notifyListeners(boolean listChanged, int errorCode) {
        if (listeners.isEmpty()) {
            return;
        }
        for (ListChangeListener l : listeners) {
            if (l != null) {
                l.onListChanged(loading, listChanged, errorCode);
            }
        }
    }

    /**
     * Returns at once while a load is running, so only one request is in flight at a time. A
     * refresh sends the saved cursor with offset 0; an append sends no token and the current item
     * count as offset, so 20 held items give offset 20.
     */
    protected void load(final boolean refresh) {
        if (loading) {
            return;
        }
        refreshing = refresh;
        loading = true;
        final int seq = ++requestSeq;
        final String requestPageToken;
        final int requestOffset;
        if (refreshing) {
            requestPageToken = cursor;
            requestOffset = 0;
        } else {
            requestPageToken = null;
            requestOffset = items.size();
        }
        new AbsApiThread("ListManager-Thread") {
            @Override
            public void run() {
                loadInBackground(seq, refresh, requestPageToken, requestOffset);
            }

        }.start();
    }

    /**
     * Runs on the worker thread. Any Throwable from fetchPage becomes a failure whose code comes
     * from AccountCallbackProxy. The result is always posted through handler with the sequence
     * number in arg1, so list state is changed only in onLoadResult.
     */
    void loadInBackground(final int seq, final boolean refresh, final String token, final int offset) {
        final ListResult<T> result = new ListResult<T>(seq);
        boolean load;
        try {
            load = fetchPage(refresh, token, offset, result);
        } catch (Throwable t) {
            result.errorCode = AccountCallbackProxy.getInstance().getAccountErrorCode(appContext, t);
            load = false;
        }
        int what = load ? 10 : 11;
        Message msg = handler.obtainMessage(what);
        msg.obj = result;
        msg.arg1 = seq;
        handler.sendMessage(msg);
    }

    /**
     * @return <code>true</code> if loaded successfully.
     */
    protected abstract boolean fetchPage(boolean refresh, String cursor, int offset, ListResult<T> result)
            throws Throwable;

    /**
     * Must return only the items to append, leaving out those already in oldItems, because its
     * result is added to the list as it is.
     */
    protected abstract List<T> mergeItems(List<T> oldItems, List<T> newItems);

    /**
     * Returns 20 for any arguments; subclasses may override it.
     */
    protected int getRetryInterval(boolean refresh,
            com.bytedance.common.utility.NetworkUtils.NetworkType networkType) {
        return 20;
    }

    /**
     * Applied to the items of every successful result before they are used, and the base version
     * returns the list unchanged. On a refresh, a null or empty return counts as an empty page.
     */
    protected List<T> processNewItems(List<T> newItems) {
        return newItems;
    }

}
