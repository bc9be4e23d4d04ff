package com.ss.android.article.wenda.feed.view;

import android.view.View;

import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.wenda.api.entity.feed.FeedCell;

public interface FeedItemView {

    public void unbind(View itemView);

    /**
     * bind feed data, and view context
     *
     * @param feedVisibilityListener context
     * @param feedCell data
     * @param position feed cell position
     * @param sourcePos feed cell source position
     */
    public void bind(FeedVisibilityListener feedVisibilityListener, FeedCell feedCell, int position, int sourcePos);

}
