// Stand-in for the maker's utility library: a bounded cache whose entries expire a fixed time after they are put.
package com.bytedance.common.utility.collection;

import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExpiringCache<K, V> {
    private static final int MAX_SIZE = 64;
    private static final long EXPIRE_MILLIS = 5 * 60 * 1000L;

    private final LinkedHashMap<K, Entry<V>> mMap = new LinkedHashMap<K, Entry<V>>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, Entry<V>> eldest) {
            return size() > MAX_SIZE;
        }
    };

    private static class Entry<V> {
        final V value;
        final long time;

        Entry(V value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    public synchronized V get(K key) {
        Entry<V> entry = mMap.get(key);
        if (entry == null) {
            return null;
        }
        if (SystemClock.elapsedRealtime() - entry.time > EXPIRE_MILLIS) {
            mMap.remove(key);
            return null;
        }
        return entry.value;
    }

    public synchronized void put(K key, V value) {
        long now = SystemClock.elapsedRealtime();
        Iterator<Entry<V>> it = mMap.values().iterator();
        while (it.hasNext()) {
            if (now - it.next().time > EXPIRE_MILLIS) {
                it.remove();
            }
        }
        mMap.put(key, new Entry<>(value, now));
    }

    public synchronized V remove(K key) {
        Entry<V> entry = mMap.remove(key);
        return entry != null ? entry.value : null;
    }
}
