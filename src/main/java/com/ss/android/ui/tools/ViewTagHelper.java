package com.ss.android.ui.tools;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lets the adapters inside one list share recycled child views: the pool hangs off the list view,
 * and a view's recycle key tells which views can stand in for each other.
 */
public class ViewTagHelper {
    private static final Map<View, ViewTagMap<View>> sPools = new WeakHashMap<>();

    public static ViewTagMap<View> getRecyclePool(View listView) {
        return listView == null ? null : sPools.get(listView);
    }

    public static void setRecyclePool(View listView, ViewTagMap<View> pool) {
        if (listView != null) {
            sPools.put(listView, pool);
        }
    }

    /**
     * Views of the same class are interchangeable; the key is never 0, which callers use for "not known yet".
     */
    public static int getRecycleKey(View view) {
        int key = view.getClass().getName().hashCode();
        return key != 0 ? key : 1;
    }
}
