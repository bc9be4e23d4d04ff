/*
 * Contract for the helper a video controller uses to autoplay videos in a feed: it reports card
 * height and play position, supplies the next cell, counts autoplays and follows fullscreen
 * changes.
 */
package com.ss.android.article.base.feature.video.auto;

import android.content.Context;

import com.bytedance.article.common.model.detail.Article;
import com.bytedance.article.common.model.feed.CellRef;

public interface IVideoAutoPlayFeed {
    public int getCardHeight();
    public void onEnterFullScreen(Context context);
    public void onExitFullScreen(Context context);
    public CellRef getNextCellRef();
    public long getAutoPlayCountInFeed();
    public void clearAutoPlayCountInFeed();
    public void setCurrentArticle(Article article);
    public boolean isDlgShowing();
    public int getPlayPosition();
}
