/*
 * Wraps a ListAdapter and puts header views before its items. Positions below the header count map
 * to headers, and the rest shift down by that count into the wrapped adapter. An observer on the
 * wrapped adapter passes on its change and invalidation notices so the host view refreshes.
 */
package com.ss.android.common.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts header views before the items of a wrapped adapter, for grids and lists that have no
 * header support of their own. Headers are never recycled; a change of the wrapped adapter is
 * passed on.
 */
public class HeaderFooterAdapter extends BaseAdapter {
    private final ListAdapter adapter;
    private final List<View> headers = new ArrayList<>();

    public HeaderFooterAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // The host observes only this adapter, so without this relay changes made in the wrapped
        // adapter would never reach it.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void addHeader(View header) {
        headers.add(header);
        // Headers added after the list is shown take effect through this notice.
        notifyDataSetChanged();
    }

    public int getHeadersCount() {
        return headers.size();
    }

    @Override
    public int getCount() {
        return headers.size() + adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position < headers.size() ? headers.get(position) : adapter.getItem(position - headers.size());
    }

    @Override
    public long getItemId(int position) {
        // Header ids are negative, -1 for the first and -2 for the second, which keeps them apart
        // from non-negative item ids.
        return position < headers.size() ? -1 - position : adapter.getItemId(position - headers.size());
    }

    @Override
    public int getViewTypeCount() {
        // Headers need no view type of their own because they report ITEM_VIEW_TYPE_IGNORE, which
        // keeps them out of recycling.
        return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < headers.size() ? AdapterView.ITEM_VIEW_TYPE_IGNORE
                : adapter.getItemViewType(position - headers.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < headers.size()) {
            return headers.get(position);
        }
        // With 2 headers, position 5 asks the wrapped adapter for its item 3.
        return adapter.getView(position - headers.size(), convertView, parent);
    }
}
