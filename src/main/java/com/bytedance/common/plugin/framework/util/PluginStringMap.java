/*
 * Wraps a ConcurrentHashMap so that its owner can hand out views that read the live contents but
 * refuse changes.
 */
package com.bytedance.common.plugin.framework.util;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A map of names; getView gives a read-only map backed by this one, so later changes show
 * through it.
 */
public class PluginStringMap<K, V> extends AbstractMap<K, V> {
    private final Map<K, V> mMap;
    private final boolean mReadOnly;

    public PluginStringMap() {
        this(new ConcurrentHashMap<K, V>(), false);
    }

    private PluginStringMap(Map<K, V> map, boolean readOnly) {
        mMap = map;
        mReadOnly = readOnly;
    }

    public PluginStringMap<K, V> getView() {
        return new PluginStringMap<>(mMap, true);
    }

    @Override
    public V get(Object key) {
        // ConcurrentHashMap throws on a null key, so a null key is answered here with null
        // instead.
        return key == null ? null : mMap.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        // Uses the same null-key guard as get.
        return key != null && mMap.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        if (mReadOnly) {
            throw new UnsupportedOperationException("read-only view");
        }
        return mMap.put(key, value);
    }

    @Override
    public V remove(Object key) {
        if (mReadOnly) {
            throw new UnsupportedOperationException("read-only view");
        }
        return mMap.remove(key);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // AbstractMap routes clear and iterator removal through entrySet, so the view wraps it
        // unmodifiably to block those as well; putAll reaches the check in put.
        return mReadOnly ? Collections.unmodifiableMap(mMap).entrySet() : mMap.entrySet();
    }
}
