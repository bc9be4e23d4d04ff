package com.ss.android.ui.tools;

import android.util.SparseArray;

import java.util.LinkedList;

/**
 * A pool of spare views, kept per recycle key.
 */
public class ViewTagMap<V> {
    private final SparseArray<LinkedList<V>> mPool = new SparseArray<>();

    public void put(int key, V view) {
        LinkedList<V> views = mPool.get(key);
        if (views == null) {
            views = new LinkedList<>();
            mPool.put(key, views);
        }
        views.add(view);
    }

    /**
     * Takes one spare view of that key out of the pool, or null when there is none.
     */
    public V get(int key) {
        LinkedList<V> views = mPool.get(key);
        return views == null || views.isEmpty() ? null : views.removeFirst();
    }
}
