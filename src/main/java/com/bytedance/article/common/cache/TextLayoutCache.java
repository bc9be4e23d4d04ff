/*
 * Caches a StaticLayout and its line count per TextLayoutKey, which is built from the TextView and
 * width, so later calls with the same view and width reuse the measured layout. The content is
 * used only when a layout is built: a cached entry is returned for a matching key whatever content
 * is passed.
 */
package com.bytedance.article.common.cache;

import android.text.StaticLayout;
import android.widget.TextView;

import com.bytedance.article.common.ui.TextLayoutKey;
import com.ss.android.article.base.util.TextViewUtils;

import java.util.HashMap;
import java.util.Map;

public class TextLayoutCache {
    /**
     * Entries are never evicted, so the map grows by one for each distinct key.
     */
    private Map<TextLayoutKey, LayoutEntry> layoutCache = new HashMap<>(2);

    public LayoutEntry obtainLayout(CharSequence content, TextView textView, int width) {
        // The field is not final, so it is recreated here if it has been set to null.
        if (layoutCache == null) {
            layoutCache = new HashMap<>(2);
        }
        TextLayoutKey key = TextLayoutKey.create(textView, width);
        LayoutEntry layoutEntry = layoutCache.get(key);
        // An entry is rebuilt both when none exists and when its public layout field has been
        // cleared.
        if (layoutEntry == null || layoutEntry.layout == null) {
            StaticLayout layout = TextViewUtils.createStaticLayout(content, textView, width);
            int maxLines = layout.getLineCount();
            layoutEntry = new LayoutEntry(maxLines, layout);
            layoutCache.put(key, layoutEntry);
        }
        return layoutEntry;
    }

    /**
     * Mutable holder whose public fields callers can read or clear.
     */
    public static class LayoutEntry {
        public int lineCount;
        public StaticLayout layout;

        public LayoutEntry(int lineCount, StaticLayout layout) {
            this.lineCount = lineCount;
            this.layout = layout;
        }
    }
}
