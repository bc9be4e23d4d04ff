/*
 * Base for a counter that refreshes itself from the network on a timer while some listener is
 * active. refreshIfNeeded decides whether to request now, schedule a retry, or schedule the next
 * periodic check. A request runs doRequest on the calling thread and requestData on an
 * AbsApiThread, and the outcome returns to the handler as message 10 or 11. handleResult accepts
 * only the response whose id equals the latest requestSeq. It then updates the timing state,
 * informs the subclass and listeners, and calls refreshIfNeeded again to keep the cycle going.
 */
package com.bytedance.article.common.helper;

import android.content.Context;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.common.AbsApiThread;

public abstract class UpdateCounterHelper<T, R> implements WeakHandler.IHandler {
    /**
     * Incremented by each request and by reset, so responses from earlier requests fail the id
     * check in handleResult and are dropped.
     */
    protected int requestSeq;
    /**
     * The refresh types are 0 from refresh, 1 after a success, 2 after a failure and 3 from the
     * timer runnable; -1 means none yet.
     */
    protected int refreshType;
    protected long lastUpdateTime;
    protected long lastRequestTime;
    protected long refreshInterval;
    protected long retryInterval;
    protected boolean refreshing;
    protected final WeakHandler handler;
    protected final Context context;
    protected WeakContainer<RefreshListener> listeners;
    protected final Runnable refreshRunnable;

    protected UpdateCounterHelper(Context context) {
        this.listeners = new WeakContainer<RefreshListener>();
        this.handler = new WeakHandler(this);
        this.refreshType = -1;
        this.refreshing = false;
        // The defaults are 3 minutes between refreshes and 30 seconds between attempts.
        // refreshIfNeeded raises smaller values to 60 and 30 seconds.
        this.refreshInterval = 180000L;
        this.retryInterval = 30000L;
        this.refreshRunnable = new Runnable() {
            @Override
            public void run() {
                UpdateCounterHelper.this.refreshIfNeeded(3);
            }
        };
        this.context = context.getApplicationContext();
    }

    public void addListener(final RefreshListener refreshListener) {
        this.listeners.add(refreshListener);
    }

    public void removeListener(final RefreshListener refreshListener) {
        this.listeners.remove(refreshListener);
    }

    protected void notifyListeners() {
        for (final RefreshListener listener : this.listeners) {
            if (listener != null) {
                listener.onRefresh(this.refreshType);
            }
        }
    }

    public void reset() {
        // Bumping requestSeq discards any in-flight response. Zeroing both times lets the
        // following refresh request immediately if the network allows.
        ++this.requestSeq;
        this.refreshing = false;
        this.refreshType = -1;
        this.lastRequestTime = 0L;
        this.lastUpdateTime = 0L;
        this.notifyListeners();
        this.refresh();
    }

    public void setRefreshInterval(final long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public void refresh() {
        this.refreshIfNeeded(0);
    }

    public void refreshIfNeeded(final int refreshType) {
        final long currentTimeMillis = System.currentTimeMillis();
        if (!this.canRefreshNow()) {
            return;
        }
        if (this.refreshing) {
            return;
        }
        long refreshInterval = this.refreshInterval;
        long retryInterval = this.retryInterval;
        // Example: after setRefreshInterval(10000), this check still waits 60000 ms.
        if (refreshInterval < 60000L) {
            refreshInterval = 60000L;
        }
        if (retryInterval < 30000L) {
            retryInterval = 30000L;
        }
        // Any pending timer is cancelled first, so the branches below replace a scheduled check
        // rather than add another.
        this.handler.removeCallbacks(this.refreshRunnable);
        boolean hasActiveListeners = false;
        for (final RefreshListener next : this.listeners) {
            if (next != null && next.isActive()) {
                hasActiveListeners = true;
                break;
            }
        }
        // Automatic types 1 to 3 stop here when no listener is active, which pauses the cycle; a
        // manual refresh (type 0) continues.
        if (!hasActiveListeners && (refreshType == 1 || refreshType == 2 || refreshType == 3)) {
            return;
        }
        if (currentTimeMillis - this.lastUpdateTime > refreshInterval) {
            // Stale data triggers a request only if the last attempt is older than the retry
            // interval. Without a network, the call gives up when no listener is active; otherwise
            // it falls through to scheduling a retry.
            boolean shouldExecuteRequest = currentTimeMillis - this.lastRequestTime > retryInterval;
            if (!NetworkUtils.isNetworkAvailable(this.context)) {
                if (!hasActiveListeners) {
                    return;
                }
                shouldExecuteRequest = false;
            }
            if (shouldExecuteRequest) {
                if (Logger.debug()) {
                    Logger.d("UpdateCounterHelper refreshNow", this.getClass().getSimpleName());
                }
                // refreshing stays true until the matching response arrives, which blocks
                // overlapping requests.
                this.refreshing = true;
                this.refreshType = refreshType;
                ++this.requestSeq;
                this.lastRequestTime = System.currentTimeMillis();
                final RefreshRequest<T, R> request = new RefreshRequest<T, R>(this.requestSeq);
                this.doRequest(request);
                new AbsApiThread("FeedCountHelperThread", IRequest.Priority.LOW) {
                    @Override
                    public void run() {
                        UpdateCounterHelper.this.sendResult(request);
                    }
                }.start();
            } else if (this.shouldRetry()) {
                this.handler.postDelayed(this.refreshRunnable, retryInterval);
            }
        } else if (hasActiveListeners && this.shouldRetry()) {
            this.handler.postDelayed(this.refreshRunnable, refreshInterval);
        }
    }

    void sendResult(final RefreshRequest<T, R> refreshRequest) {
        boolean requestData = false;
        try {
            // An exception from requestData counts as a failure.
            requestData = this.requestData(refreshRequest);
        }
        catch (Exception ex) {}
        // 10 reports success, 11 failure back to the handler thread
        final Message obtainMessage = this.handler.obtainMessage(requestData ? 10 : 11);
        obtainMessage.obj = refreshRequest;
        this.handler.sendMessage(obtainMessage);
    }

    protected void handleResult(final boolean success, final RefreshRequest<T, R> refreshRequest) {
        // Only the newest request may clear refreshing; a stale response leaves all state alone.
        // Success sets lastUpdateTime and zeroes lastRequestTime. Failure keeps lastRequestTime,
        // so the retry interval applies to the next attempt.
        if (refreshRequest.requestId == this.requestSeq) {
            this.refreshing = false;
            if (success) {
                this.lastUpdateTime = System.currentTimeMillis();
                this.lastRequestTime = 0L;
            }
            this.onResult(success, refreshRequest.status, refreshRequest.extra);
            this.notifyListeners();
            this.refreshIfNeeded(success ? 1 : 2);
        }
    }

    @Override
    public void handleMsg(final Message message) {
        boolean success = false;
        switch (message.what) {
            default: {
                return;
            }
            case 10: {
                success = true;
                break;
            }
            case 11: {
                success = false;
                break;
            }
        }
        if (message.obj != null) {
            try {
                // Exceptions from handleResult and the subclass callbacks are swallowed here.
                this.handleResult(success, (RefreshRequest<T, R>)message.obj);
            }
            catch (Exception ex) {}
        }
    }

    protected abstract void onResult(final boolean success, final int status, final R extra);

    protected abstract void doRequest(final RefreshRequest<T, R> request);

    protected abstract boolean requestData(final RefreshRequest<T, R> request);

    protected boolean shouldRetry() {
        return true;
    }

    protected abstract boolean canRefreshNow();

    public static class RefreshRequest<T, R> {
        public final int requestId;
        public int status;
        public R extra;
        public T data;

        public RefreshRequest(final int requestId) {
            this.requestId = requestId;
        }
    }

    public interface RefreshListener {
        void onRefresh(final int refreshType);

        boolean isActive();
    }
}
