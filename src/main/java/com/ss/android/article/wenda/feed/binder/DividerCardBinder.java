/*
 * Binds the divider card entry of the feed, which carries no data. It only inflates the divider
 * card layout into a plain BaseViewHolder and reports view type 2, which differs from the 0 and 1
 * used by the other binders here.
 */
package com.ss.android.article.wenda.feed.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;

/**
 * feed中的card_divider类型数据绑定器
 */
public class DividerCardBinder extends AdapterItem<Void> {

    public DividerCardBinder(Void aVoid) {
        super(aVoid);
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_item_divider_card, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
