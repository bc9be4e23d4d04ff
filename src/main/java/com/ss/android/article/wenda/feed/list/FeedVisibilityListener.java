package com.ss.android.article.wenda.feed.list;

import android.view.View;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.ss.android.article.base.feature.app.impression.CachedImpressionManager;
import com.ss.android.article.base.feature.video.IVideoControllerContext;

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

    // The feed cells call the context by these names too; they are the same as the ones above.

    default CachedImpressionManager getImpressionManager() {
        return getItemImpressionHelper();
    }

    default ImpressionCallback getImpressionGroup() {
        return getListImpressionHelper();
    }

    default String getCategoryName() {
        return getFeedKey();
    }

    default IVideoControllerContext getHostContext() {
        return getVideoControllerContext();
    }

    /**
     * The more button of a cell at position: the dislike menu of the cell cellId.
     */
    default void onMoreClick(int position, View anchorView, String cellId) {
        onItemImpression(position, anchorView, cellId);
    }

    default boolean isCompactLayout() {
        return false;
    }

    default boolean isSimplifyMode() {
        return false;
    }

    /**
     * Whether one's own dynamics show the more button (with "hide"), and others' no follow
     * button: only in the lists of one's own dynamics.
     */
    default boolean shouldShowMoreButton() {
        return false;
    }

    /**
     * The user hid their own dynamic itemId.
     */
    default void onDynamicHidden(long itemId) {
    }
}
