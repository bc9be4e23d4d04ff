/*
 * RecyclerView adapter that hands all view work to the AdapterItem entries in its items list. An
 * item's view type is its getViewType, a holder for a type is built by the first item reporting
 * that type, binding goes to the item at the position, and recycling unbinds the holder so the
 * bound item's recycle runs. Mutators edit the list and then send the matching RecyclerView
 * notification, while setItems and clear refresh the whole set.
 */
package com.ss.android.article.wenda.cell;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter2 <C extends AdapterItem>
        extends RecyclerView.Adapter  {

    protected List<C> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((BaseViewHolder) holder);
    }

    public void setItems(List<C> items) {
        this.items.clear();
        addAll(items);
        notifyDataSetChanged();
    }

    public List<C> getItems() {
        return this.items;
    }

    /**
     * Scans items for the first entry whose view type matches and lets it build the holder; for
     * items [A(1), B(2), C(2)] and viewType 2, B builds it. Throws if no current item has that
     * type.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final int size = getItemCount();
        for (int i = 0; i < size; i++) {
            if (viewType == items.get(i).getViewType()) {
                return items.get(i).createViewHolder(parent, viewType);
            }
        }
        throw new RuntimeException("wrong viewType");
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        items.get(position).bind(holder, position);
    }

    public void recycleViewHolder(BaseViewHolder holder) {
        super.onViewRecycled(holder);
         holder.unbind();
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public void addItem(int pos, C item) {
        insertItem(pos, item, true);
    }


    public void insertItem(int pos, C item, boolean notifyItem) {
        items.add(pos, item);
        if (notifyItem) {
            notifyItemInserted(pos);
        }
    }

    /**
     * Appends with no notification; setItems relies on this and follows with notifyDataSetChanged,
     * so other callers must notify themselves.
     */
    public void addAll(List<C> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        this.items.addAll(items);
        return;
    }

    public void insertAll(int position, List<C> items) {
        if (items == null || items.size() == 0) {
            return;
        }
         this.items.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    public void removeItem(int pos) {
        if (pos < 0 || pos >= getItemCount()) {
            return;
        }
        items.remove(pos);
        notifyItemRemoved(pos);
        // Later items shift down one place, so a change is also reported for the range starting at
        // pos, with a count equal to the new list size.
        notifyItemRangeChanged(pos, getItemCount());
    }

    public void removeRange(int start, int len) {
        removeRangeAndNotify(start, len, true);
    }
    public void removeRangeAndNotify(int start, int len, boolean notify) {
        // end is exclusive: start 2 and len 3 on 6 items removes indices 2, 3 and 4; a negative
        // start or len, or an end past the list, leaves the list untouched.
        int end = start + len;
        if (start < 0 || len < 0 || end > getItemCount()) {
            return;
        }
        // Clearing the subList view removes that range from items in place.
        items.subList(start, end).clear();
        if (notify) {
            notifyItemRangeRemoved(start, len);
            notifyItemRangeChanged(start, getItemCount());
        }
    }

    public C getItem(int pos) {
        return items.get(pos);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
