/*
 * Accessors a feed host offers its cells: impression tracking at feed, list and item level, the
 * video controller context, and the feed's key.
 */
package com.ss.android.article.wenda.feed.list;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.ss.android.article.base.feature.app.impression.CachedImpressionManager;
import com.ss.android.article.base.feature.video.IVideoControllerContext;

public interface FeedContext {
    ImpressionCallback getFeedImpressionHelper();

    ImpressionCallback getListImpressionHelper();

    CachedImpressionManager getItemImpressionHelper();

    IVideoControllerContext getVideoControllerContext();

    String getFeedKey();
}
