/*
 * Implemented by AdapterItem; getViewType selects which item builds a holder, and recycle runs on
 * unbind.
 */
package com.ss.android.article.wenda.cell;

import android.view.ViewGroup;

/**
 * View holder工厂，负责创建ViewHolder，以及回收
 */
public interface ViewHolderFactory {

    int getViewType();

    BaseViewHolder createViewHolder(ViewGroup parent, int viewType);

    void recycle(BaseViewHolder viewHolder);

}
