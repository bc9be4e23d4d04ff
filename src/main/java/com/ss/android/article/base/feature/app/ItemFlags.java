package com.ss.android.article.base.feature.app;

import com.bytedance.article.common.model.detail.Article;

/**
 * Checks on what an item carries.
 */
public class ItemFlags {
    /**
     * True when the item names a group a detail page can be opened for.
     */
    public static boolean isDetailValid(Article article) {
        return article != null && article.mGroupId > 0;
    }
}
