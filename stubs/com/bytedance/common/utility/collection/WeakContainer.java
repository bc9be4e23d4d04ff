// Stand-in for the maker's utility library: a set of weakly held listeners, iterated over a snapshot.
package com.bytedance.common.utility.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class WeakContainer<E> implements Iterable<E> {
    private final WeakHashMap<E, Boolean> mMap = new WeakHashMap<>();

    public synchronized void add(E e) {
        if (e != null) {
            mMap.put(e, Boolean.TRUE);
        }
    }

    public synchronized void remove(E e) {
        if (e != null) {
            mMap.remove(e);
        }
    }

    public synchronized boolean isEmpty() {
        return mMap.isEmpty();
    }

    public synchronized void clear() {
        mMap.clear();
    }

    @Override
    public synchronized Iterator<E> iterator() {
        List<E> snapshot = new ArrayList<>();
        for (E e : mMap.keySet()) {
            if (e != null) {
                snapshot.add(e);
            }
        }
        return snapshot.iterator();
    }
}
