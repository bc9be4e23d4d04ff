// Stand-in for the maker's utility library: a small map that forgets its least recently used entry
// once it holds more than maxSize.
package com.bytedance.utils.commonutils;

import java.util.LinkedHashMap;
import java.util.Map;

public class InfoLRUCache<K, V> extends LinkedHashMap<K, V> {
    private final int mMaxSize;

    public InfoLRUCache(int maxSize, int initialCapacity) {
        super(Math.max(initialCapacity, 1), 0.75f, true);
        mMaxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mMaxSize;
    }
}
