package com.ss.android.article.wenda.feed.list;

import android.view.View;

import java.util.HashSet;

/**
 * Receives impression and scroll callbacks from a feed list, with its feed context.
 */
public interface FeedVisibilityListener extends FeedContext {
    void onItemImpression(int position, View itemView, String subKey);

    boolean isImpressionEnabled();

    void onItemVisible(long groupId);

    void onImpressionsChanged(HashSet<String> newDisplayedImpIds, int firstVisiblePos);

    void onScrollIdle();

    int getVisibleCount();
}
