/*
 * A text-only card: bindFeedCell adds no binding of its own, and unbind only delegates to
 * BaseFeedItemView.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.wenda.api.entity.feed.FeedCell;

/**
 * 无图样式
 */

public class NoImageFeedItem extends BaseFeedItemView {

    public NoImageFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindFeedCell(FeedCell data, int position, int listType) {

    }

    @Override
    public void unbind(View view) {
        super.unbind(view);
    }
}
