/*
 * Adapter entry for one FeedCell. Its view type is the cell's displayType, which selects the
 * layout to inflate. bind forwards the cell, its position and the listener's visible count to the
 * row's FeedItemView, and recycle calls its unbind.
 */
package com.ss.android.article.wenda.feed.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Space;

import com.bytedance.article.common.cache.TextLayoutCache;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.wenda.api.entity.feed.FeedCell;

/**
 *
 * 列表中的"adapter item"
 */

public class FeedCellItem extends AdapterItem<FeedCell> {

    private FeedVisibilityListener feedContext;
    public TextLayoutCache impressionHelper;
    public FeedCellItem(FeedCell feedCell, FeedVisibilityListener feedVisibilityListener) {
        super(feedCell);
        feedContext = feedVisibilityListener;
        impressionHelper = new TextLayoutCache();
    }

    @Override
    public int getViewType() {
        return data.displayType;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // A non-positive layout id yields an empty Space instead of an inflated row, and bind then
        // skips it because a Space is not a FeedItemView.
        int layoutId = FeedItemViewManager.getInstance().getLayoutId(getViewType());
        if (layoutId > 0) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }
        return new BaseViewHolder(new Space(parent.getContext()));
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        super.bind(holder, position);

        // DynamicAnswerFeedItem rows receive this item before bind; the source position passed on
        // is feedContext.getVisibleCount().
        if (holder != null && holder.itemView instanceof FeedItemView) {
            if (holder.itemView instanceof DynamicAnswerFeedItem) {
                ((DynamicAnswerFeedItem)holder.itemView).setFeedCellView(this);
            }
            ((FeedItemView) holder.itemView).bind(feedContext, data, position, feedContext.getVisibleCount());
        }

    }

    @Override
    public void recycle(BaseViewHolder holder) {
        super.recycle(holder);

        // unbind clears the schema tags and listeners set during bind.
        if (holder != null && holder.itemView instanceof FeedItemView) {
            ((FeedItemView) holder.itemView).unbind(holder.itemView);
        }
    }
}
