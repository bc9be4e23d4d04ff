/*
 * Base list entry holding its data; bind records the holder and registers itself there, so the
 * holder's unbind later calls recycle.
 */
package com.ss.android.article.wenda.cell;

public abstract class AdapterItem<T> implements ViewHolderFactory {
    public T data;
    protected BaseViewHolder holder;

    public AdapterItem(T data) {
        this.data = data;
    }

    public void bind(BaseViewHolder holder, int position) {
        this.holder = holder;
        this.holder.setItem(this);
    }

    @Override
    public void recycle(BaseViewHolder viewHolder) {}
}
