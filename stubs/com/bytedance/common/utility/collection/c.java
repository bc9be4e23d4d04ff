// Stand-in for the maker's utility library: a map that holds its values weakly, under its obfuscated name.
package com.bytedance.common.utility.collection;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class c<K, V> {
    private final Map<K, WeakReference<V>> mMap = new HashMap<>();

    /**
     * The value stored for the key, or null when there is none or it has been collected.
     */
    public synchronized V a(K key) {
        WeakReference<V> ref = mMap.get(key);
        V value = ref != null ? ref.get() : null;
        if (ref != null && value == null) {
            mMap.remove(key);
        }
        return value;
    }

    public synchronized void a(K key, V value) {
        purge();
        mMap.put(key, new WeakReference<>(value));
    }

    private void purge() {
        Iterator<Map.Entry<K, WeakReference<V>>> it = mMap.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().get() == null) {
                it.remove();
            }
        }
    }
}
