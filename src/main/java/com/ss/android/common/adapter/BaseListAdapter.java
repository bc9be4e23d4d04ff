/*
 * Base class for ListView adapters that recycle rows through a ViewHolder stored as a view tag.
 * getView reuses a convertView's holder when its recorded view type matches the type of the
 * position. Otherwise it creates and tags a new holder, and in every case it then binds.
 * Subclasses supply holder creation and binding, while the adapter owns the item list.
 */
package com.ss.android.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bytedance.components.baseapp.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    private static final int TAG_VIEW_HOLDER = R.id.tag_view_holder;

    protected ArrayList<T> mList = new ArrayList<>();

    protected abstract ViewHolder onCreateViewHolder(int position, ViewGroup parent);

    protected abstract void onBindViewHolder(int position, ViewHolder viewHolder);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView != null) {
            // convertView must come from this adapter so that its tag holds a ViewHolder; on a
            // type mismatch it is discarded rather than rebound to the wrong layout.
            viewHolder = getViewHolder(convertView);

            int newType = getItemViewType(position);

            if (viewHolder.mViewType != newType) {
                // convertView不能复用，需要重新new
                viewHolder = onCreateViewHolder(position, parent);
                viewHolder.mViewType = newType;

                // 重新设置tag
                setViewHolderTag(viewHolder.mItemView, viewHolder);
            }

        } else {
            viewHolder = onCreateViewHolder(position, parent);
            viewHolder.mViewType = getItemViewType(position);

            // 重新设置tag
            setViewHolderTag(viewHolder.mItemView, viewHolder);
        }

        onBindViewHolder(position, viewHolder);

        return viewHolder.mItemView;
    }

    public void setList(List<T> list) {
        // Copies the caller's list, so later changes to that list don't show until setList is
        // called again; the list must not be null.
        mList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; callers who edit it must call notifyDataSetChanged
     * themselves.
     */
    public ArrayList<T> getList() {
        return mList;
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    public void clear() {
        if (mList != null) {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    private static void setViewHolderTag(View view, ViewHolder viewHolder) {
        view.setTag(TAG_VIEW_HOLDER, viewHolder);
    }

    protected static ViewHolder getViewHolder(View view) {
        return (ViewHolder) view.getTag(TAG_VIEW_HOLDER);
    }

}
