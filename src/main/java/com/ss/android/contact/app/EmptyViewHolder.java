/*
 * Row holder that inflates the empty mention layout and binds nothing, so any model leaves the row
 * as inflated.
 */
package com.ss.android.contact.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ss.android.contact.R;
import com.ss.android.contact.model.BaseModel;

public class EmptyViewHolder extends BaseViewHolder<BaseModel> {

    public static final int layoutRes = R.layout.mention_empty_item_view;

    public EmptyViewHolder(ViewGroup parent, Context ctx) {
        super(LayoutInflater.from(ctx).inflate(layoutRes, parent, false), ctx);
    }

    /**
     * Model, source and position are all ignored here, and ViewHolderFactory returns this holder
     * for any type it does not map.
     */
    @Override
    public void bind(BaseModel model, int source, int position) {

    }
}
