package com.ss.android.common.adapter;

import android.view.View;

/**
 * The views of one row of a BaseListAdapter, with the view type it was built for.
 */
public class ViewHolder {
    public final View mItemView;
    public int mViewType;

    public ViewHolder(View itemView) {
        mItemView = itemView;
    }
}
