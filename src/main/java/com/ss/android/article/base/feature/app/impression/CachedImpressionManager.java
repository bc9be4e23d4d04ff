package com.ss.android.article.base.feature.app.impression;

import android.content.Context;
import android.view.View;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.impression.ImpressionCell;
import com.bytedance.article.common.impression.ImpressionView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An impression manager for long recycled lists: it keeps only the most recently bound views (about
 * a screenful), and a view that falls out of that cache has its showing ended and its binding
 * dropped.
 */
public class CachedImpressionManager extends TTImpressionManager {
    private final int mCapacity;
    private final LinkedHashMap<View, Boolean> mRecentViews = new LinkedHashMap<>(16, 0.75f, true);

    /**
     * @param capacity how many bound views are kept; at least 1
     */
    public CachedImpressionManager(Context context, int capacity) {
        mCapacity = Math.max(1, capacity);
    }

    @Override
    public synchronized void bindImpression(ImpressionCallback group, ImpressionCell cell, ImpressionView view) {
        super.bindImpression(group, cell, view);
        if (!(view instanceof View) || group == null || cell == null) {
            return;
        }
        mRecentViews.put((View) view, Boolean.TRUE);
        Iterator<Map.Entry<View, Boolean>> it = mRecentViews.entrySet().iterator();
        while (mRecentViews.size() > mCapacity && it.hasNext()) {
            View eldest = it.next().getKey();
            it.remove();
            unbind(eldest);
        }
    }
}
