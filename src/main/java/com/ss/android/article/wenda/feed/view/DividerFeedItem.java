/*
 * Renders a blank separator row in the feed. Binding only disables clicks and unbinding has
 * nothing to release, so the cell data and position are not used.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.wenda.api.entity.feed.FeedCell;

public class DividerFeedItem extends View implements FeedItemView {
    public DividerFeedItem(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(
            final FeedVisibilityListener feedContext,
            final FeedCell data,
            final int position,
            final int recyclerViewType
    ) {
        // Keeps taps on the divider from acting as a row click.
        setClickable(false);
    }

    @Override
    public void unbind(View view) {
        // do nothing
    }
}
