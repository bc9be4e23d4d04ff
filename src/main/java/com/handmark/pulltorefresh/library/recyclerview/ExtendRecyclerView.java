/*
 * Keeps its own lists of header and footer views and, once any exist, wraps whatever adapter is
 * set in a HeaderFooterAdapter2 built from those lists, while getAdapter hands back the inner
 * adapter and getRealAdapter the wrapper. It also offers visible-position lookups for common
 * layout managers, smooth scrolling that reports completion through a callback, forwarding of
 * over-scroll listeners to the layout manager, and vertical scrollbar metrics computed by
 * ExtendLinearLayoutManager using the count set through setPullHeaderCount.
 */
package com.handmark.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ExtendRecyclerView extends RecyclerView {
	/**
	 * Pairs a fixed view with an optional caller-supplied object; these entries sit in the lists
	 * handed to the wrapping adapter.
	 */
	static class HeaderFooterInfo {
		public Object data;
		public View view;

		public HeaderFooterInfo(View v) {
			this.view = v;
		}
	}

	private ArrayList<HeaderFooterInfo> mHeaderViewInfos = new ArrayList<>();
	private ArrayList<HeaderFooterInfo> mFooterViewInfos = new ArrayList<>();
	private int mPullHeaderCount = 0;
	/**
	 * Reused buffer for staggered-grid position queries, grown only when the span count exceeds
	 * its length.
	 */
	private int[] mTempPosArray;

	public ExtendRecyclerView(Context context) {
		super(context);
	}

	public ExtendRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v, Object data) {

		HeaderFooterInfo info = new HeaderFooterInfo(v);
		info.data = data;
		mHeaderViewInfos.add(info);
		RecyclerView.Adapter mAdapter = super.getAdapter();
		if (mAdapter != null) {
			// If the adapter is not wrapped yet, setting it again lets setAdapter wrap it now that
			// a header exists; a header added before any adapter is picked up when one is set.
			if (!HeaderFooterAdapter2.class.isInstance(mAdapter)) {
				setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void addHeaderView(@NonNull View v) {
		addHeaderView(v, null);
	}

	public int getHeaderViewsCount() {
		return mHeaderViewInfos.size();
	}

	public boolean removeHeaderView(@NonNull View v) {
		// Returns false without touching the adapter when no headers are stored; with an unwrapped
		// adapter the result defaults to true, otherwise it is what the wrapper reports.
		if (mHeaderViewInfos.size() > 0) {
			boolean result = true;
			Adapter mAdapter = super.getAdapter();
			if (HeaderFooterAdapter2.class.isInstance(mAdapter)) {
				result = ((HeaderFooterAdapter2) mAdapter).removeHeaderView(v);
			}
			removeFixedViewInfo(v, mHeaderViewInfos);
			return result;
		}
		return false;
	}

	private void removeFixedViewInfo(View v, ArrayList<ExtendRecyclerView.HeaderFooterInfo> viewInfos) {

		int len = viewInfos.size();

		for (int i = 0; i < len; i++) {
			HeaderFooterInfo info = viewInfos.get(i);
			// Matches by identity and removes only the first entry holding this exact view.
			if (info.view == v) {
				viewInfos.remove(i);
				break;
			}
		}
	}

	public void addFooterView(@NonNull View v, Object data) {
		HeaderFooterInfo info = new HeaderFooterInfo(v);
		info.data = data;
		mFooterViewInfos.add(info);
		Adapter mAdapter = super.getAdapter();
		if (mAdapter != null) {
			if (!HeaderFooterAdapter2.class.isInstance(mAdapter)) {
				setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void addFooterView(@NonNull View v) {
		addFooterView(v, null);
	}

	public int getFooterViewsCount() {
		return mFooterViewInfos.size();
	}

	public boolean removeFooterView(@NonNull View v) {
		if (mFooterViewInfos.size() > 0) {
			boolean result = true;
			Adapter mAdapter = super.getAdapter();
			if (HeaderFooterAdapter2.class.isInstance(mAdapter)) {
				result = ((HeaderFooterAdapter2) mAdapter).removeFooterView(v);
			}
			removeFixedViewInfo(v, mFooterViewInfos);
			return result;
		}
		return false;
	}

	public boolean isHeader(int position) {
		boolean isHeader = false;
		RecyclerView.Adapter mAdapter = super.getAdapter();
		if (mAdapter instanceof HeaderFooterAdapter2) {
			isHeader = ((HeaderFooterAdapter2) mAdapter).isHeader(position);
		}
		return isHeader;
	}

	public boolean isFooter(int position) {
		boolean isFooter = false;
		Adapter mAdapter = super.getAdapter();
		if (mAdapter instanceof HeaderFooterAdapter2) {
			isFooter = ((HeaderFooterAdapter2) mAdapter).isFooter(position);
		}
		return isFooter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Wraps only when headers or footers exist and the adapter is not already a wrapper, so
		// setting a wrapper again does not nest it.
		if ((mHeaderViewInfos.size() > 0 || mFooterViewInfos.size() > 0) && !HeaderFooterAdapter2.class.isInstance(adapter)) {
			adapter = new HeaderFooterAdapter2(mHeaderViewInfos, mFooterViewInfos, adapter);
		}
		super.setAdapter(adapter);
	}

	@Override
	public Adapter getAdapter() {

		Adapter mAdapter = super.getAdapter();
		// Unwraps to the inner adapter; if the wrapper holds none, the wrapper itself is returned.
		if (HeaderFooterAdapter2.class.isInstance(mAdapter)) {
			RecyclerView.Adapter innerAdapter = ((HeaderFooterAdapter2) mAdapter).getWrappedAdapter();
			if (innerAdapter != null) {
				mAdapter = innerAdapter;
			}
		}
		return mAdapter;
	}

	public RecyclerView.Adapter getRealAdapter() {
		return super.getAdapter();
	}

	public int getCount() {
		RecyclerView.Adapter adapter = getAdapter();
		// Counts only the inner adapter's items, so header and footer views are excluded; 0 when
		// no adapter is set.
		return adapter != null ? adapter.getItemCount() : 0;
	}

	public int getFirstVisiblePosition() {
		LayoutManager layoutManager = getLayoutManager();

		int position = -1;
		if (layoutManager instanceof LinearLayoutManager) {
			position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			final StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) layoutManager;
			final int spanCount = lm.getSpanCount();

			if (spanCount > 0) {
				if (mTempPosArray == null || mTempPosArray.length < spanCount) {
					mTempPosArray = new int[spanCount];
				}

				int[] firstVisibles = lm.findFirstVisibleItemPositions(mTempPosArray);
				// A staggered grid reports span 0's first visible position; -1 remains when it has
				// no spans or an unrecognised manager has no children.
				position = firstVisibles[0];
			}
		} else {
			if (getChildCount() > 0) {
				final View view = getChildAt(0);
				position = getChildAdapterPosition(view);
			}
		}

		return position;
	}

	public int getLastVisiblePosition() {
		LayoutManager layoutManager = getLayoutManager();

		int position = -1;
		if (layoutManager instanceof LinearLayoutManager) {
			position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			final StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) layoutManager;
			final int spanCount = lm.getSpanCount();

			if (spanCount > 0) {
				if (mTempPosArray == null || mTempPosArray.length < spanCount) {
					mTempPosArray = new int[spanCount];
				}

				int[] lastVisibles = lm.findLastVisibleItemPositions(mTempPosArray);
				// Takes the last span's entry, mirroring the first-span choice above.
				position = lastVisibles[spanCount - 1];
			}
		} else {
			if (getChildCount() > 0) {
				final View view = getChildAt(getChildCount() - 1);
				position = getChildAdapterPosition(view);
			}
		}

		return position;
	}

	public void smoothScrollToPosition(final int position, final SmoothScrollCallback callback) {
		// While layout is frozen nothing scrolls, but the callback still gets its end notice,
		// posted so it runs after this call returns.
		if (isLayoutFrozen()) {

			if (callback != null) {
				post(new Runnable() {
					@Override
					public void run() {
						callback.onSmoothScrollEnd();
					}
				});
			}
			return;
		}

		final LayoutManager lm = getLayoutManager();
		// The callback is parked on the manager, and the smoothScrollToPosition call below reaches
		// that manager's override, which starts the callback scroller.
		if (lm instanceof ExtendLinearLayoutManager) {
			((ExtendLinearLayoutManager) lm).setSmoothScrollCallback(callback);
		} else {
			if (callback != null) {
				// Other managers cannot report progress, so with a callback the list jumps
				// instantly and the end notice is posted; without one a plain smooth scroll runs.
				scrollToPosition(position);
				post(new Runnable() {
					@Override
					public void run() {
						callback.onSmoothScrollEnd();
					}
				});
				return;
			}
		}

		smoothScrollToPosition(position);
	}

	public void addOverScrollListener(final OverScrollListener scrollListener) {
		LayoutManager layoutManager = getLayoutManager();
		// Only managers implementing OverScrollHost accept listeners; otherwise, or before a
		// manager is set, the listener is dropped, so set the manager first.
		if (layoutManager instanceof OverScrollHost) {
			((OverScrollHost) layoutManager).addOverScrollListener(scrollListener);
		}
	}

	@Override
	public int computeVerticalScrollOffset() {
		if (getLayoutManager() == null) {
			return 0;
		}
		if (getLayoutManager() instanceof ExtendLinearLayoutManager) {
			// Returns 0 unless the manager scrolls vertically and an adapter is set; the counts
			// come from the wrapper's item count, e.g. 25 items with a pull header count of 1 pass
			// 24 and 1.
			return getLayoutManager().canScrollVertically() && getRealAdapter() != null ? ((ExtendLinearLayoutManager) getLayoutManager()).computeScrollOffset(getRealAdapter().getItemCount() - mPullHeaderCount, mPullHeaderCount) : 0;
		} else {
			return super.computeVerticalScrollOffset();
		}
	}

	@Override
	public int computeVerticalScrollExtent() {
		if (getLayoutManager() == null) {
			return 0;
		}
		if (getLayoutManager() instanceof ExtendLinearLayoutManager) {
			return getLayoutManager().canScrollVertically() && getRealAdapter() != null ? ((ExtendLinearLayoutManager) getLayoutManager()).computeScrollExtent(getRealAdapter().getItemCount() - mPullHeaderCount, mPullHeaderCount) : 0;
		} else {
			return super.computeVerticalScrollExtent();
		}
	}

	@Override
	public int computeVerticalScrollRange() {
		if (getLayoutManager() == null) {
			return 0;
		}
		if (getLayoutManager() instanceof ExtendLinearLayoutManager) {
			return getLayoutManager().canScrollVertically() && getRealAdapter() != null ? ((ExtendLinearLayoutManager) getLayoutManager()).computeScrollRange(getRealAdapter().getItemCount() - mPullHeaderCount, mPullHeaderCount) : 0;
		} else {
			return super.computeVerticalScrollRange();
		}
	}

	public void setPullHeaderCount(int count) {
		// Read by the three vertical scrollbar methods on their next call; nothing is refreshed
		// here.
		mPullHeaderCount = count;
	}
}
