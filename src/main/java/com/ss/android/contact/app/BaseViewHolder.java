package com.ss.android.contact.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of the mention list. source says which list it is in (users: 1 default, 2 search;
 * topics: 3 default, 4 search).
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected Context context;

    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    public abstract void bind(T model, int source, int position);

    public void setDividerVisible(boolean isVisible) {
    }

    public void setHotIcon(boolean isVisible, int resId) {
    }
}
