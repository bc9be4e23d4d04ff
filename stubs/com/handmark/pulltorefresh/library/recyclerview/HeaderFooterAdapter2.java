// Stand-in for the pull-to-refresh library: wraps a list adapter and puts header views before and footer views after its rows.
package com.handmark.pulltorefresh.library.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class HeaderFooterAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    private final ArrayList<ExtendRecyclerView.HeaderFooterInfo> mHeaders;
    private final ArrayList<ExtendRecyclerView.HeaderFooterInfo> mFooters;
    private final RecyclerView.Adapter mAdapter;
    private final Map<View, RecyclerView.ViewHolder> mFixedHolders = new HashMap<>();

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onItemRangeChanged(positionStart, itemCount, null);
        }

        // a change running past the list's rows (the rows to its end, given as the item count after a row left or
        // came unannounced) would reach the footers, whose single holders cannot take a change: the whole list is rebound
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            if (positionStart + itemCount > getWrappedCount() && !mFooters.isEmpty()) {
                notifyDataSetChanged();
                return;
            }
            notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyDataSetChanged();
        }
    };

    HeaderFooterAdapter2(ArrayList<ExtendRecyclerView.HeaderFooterInfo> headers,
                         ArrayList<ExtendRecyclerView.HeaderFooterInfo> footers, RecyclerView.Adapter adapter) {
        mHeaders = headers != null ? headers : new ArrayList<ExtendRecyclerView.HeaderFooterInfo>();
        mFooters = footers != null ? footers : new ArrayList<ExtendRecyclerView.HeaderFooterInfo>();
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerAdapterDataObserver(mObserver);
            super.setHasStableIds(mAdapter.hasStableIds());
        }
    }

    RecyclerView.Adapter getWrappedAdapter() {
        return mAdapter;
    }

    private int getHeadersCount() {
        return mHeaders.size();
    }

    private int getWrappedCount() {
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    boolean isHeader(int position) {
        return position >= 0 && position < getHeadersCount();
    }

    boolean isFooter(int position) {
        int footerStart = getHeadersCount() + getWrappedCount();
        return position >= footerStart && position < footerStart + mFooters.size();
    }

    boolean removeHeaderView(View v) {
        for (int i = 0; i < mHeaders.size(); i++) {
            if (mHeaders.get(i).view == v) {
                mHeaders.remove(i);
                notifyItemRemoved(i);
                return true;
            }
        }
        return false;
    }

    boolean removeFooterView(View v) {
        for (int i = 0; i < mFooters.size(); i++) {
            if (mFooters.get(i).view == v) {
                mFooters.remove(i);
                notifyItemRemoved(getHeadersCount() + getWrappedCount() + i);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getWrappedCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER_BASE + position;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER_BASE + position - getHeadersCount() - getWrappedCount();
        }
        return mAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position) || isFooter(position)) {
            return RecyclerView.NO_ID;
        }
        return mAdapter.getItemId(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + getHeadersCount()) {
            return fixedHolder(mHeaders.get(viewType - TYPE_HEADER_BASE).view);
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + mFooters.size()) {
            return fixedHolder(mFooters.get(viewType - TYPE_FOOTER_BASE).view);
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    // one holder per header or footer view: a change animation asks for a new holder while the old one still has the view
    private RecyclerView.ViewHolder fixedHolder(View view) {
        RecyclerView.ViewHolder holder = mFixedHolders.get(view);
        if (holder == null) {
            holder = new FixedViewHolder(view);
            mFixedHolders.put(view, holder);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position) || isFooter(position)) {
            return;
        }
        mAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FixedViewHolder) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
            return;
        }
        mAdapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            mAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            mAdapter.onViewRecycled(holder);
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
