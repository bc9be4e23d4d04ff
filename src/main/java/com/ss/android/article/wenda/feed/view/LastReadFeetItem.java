/*
 * Acts as a tappable marker row in the feed. bind() ignores the cell, position and list type and
 * only installs a throttled click listener that calls the FeedVisibilityListener's onScrollIdle.
 * unbind() does nothing.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.wenda.api.entity.feed.FeedCell;

public class LastReadFeetItem extends LinearLayout implements FeedItemView{

    public LastReadFeetItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void bind(final FeedVisibilityListener listener, FeedCell data, int position, int listType) {
        // Each bind replaces the previous listener; when the listener passed in is null, taps do
        // nothing.
        setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (listener != null) {
                    listener.onScrollIdle();
                }
            }
        });
    }

    @Override
    public void unbind(View view) {

    }
}
