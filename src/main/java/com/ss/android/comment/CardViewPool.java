/*
 * Keeps recycled objects of type T in a separate pool for each integer view type. Callers hand an
 * object back with release and take one of the same type out later with acquire. Pools are created
 * lazily by release, each sized by the constructor's capacity, and acquire only reads pools that
 * already exist.
 */
package com.ss.android.comment;

import android.util.SparseArray;

import com.bytedance.common.utility.Logger;

public class CardViewPool<T> {
    /**
     * A view type has no entry here until its first release.
     */
    private SparseArray<Pools.Pool<T>> pools = new SparseArray<Pools.Pool<T>>();
    private int capacity;

    public CardViewPool() {
        this(DEFAULT_CAPACITY);
    }

    public CardViewPool(int capacity) {
        this.capacity = capacity;
        // A capacity of zero or less is rejected at construction.
        if (this.capacity <= 0) {
            throw new IllegalArgumentException("The ViewPool capacity must more than 0.");
        }
    }

    public T acquire(int viewType) {
        T result = null;
        // A type that was never released has no pool, so acquire returns null for it.
        Pools.Pool<T> pool = pools.get(viewType);
        if (pool != null) {
            result = pool.acquire();
        }
        if (Logger.debug()) {
            Logger.d(TAG, "CardViewPools.acquire: type = " + viewType + ", result = " + result);
        }
        return result;
    }

    public boolean release(int viewType, T v) {
        Pools.Pool<T> pool = pools.get(viewType);
        if (pool == null) {
            pool = new Pools.SimplePool<T>(capacity);
            pools.put(viewType, pool);
        }
        boolean result = pool.release(v);
        if (Logger.debug()) {
            Logger.d(TAG, "CardViewPools.release: type = " + viewType + ", result = " + result);
        }
        return result;
    }

    private static final String TAG = "CardViewPools";
    private static final int DEFAULT_CAPACITY = 6;
}
