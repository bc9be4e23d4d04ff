/*
 * Extends a linear layout so that scrolls report their unconsumed distance to over-scroll
 * listeners, smooth scrolls can carry a start/end callback and use a distance-dependent speed, and
 * scrollbar offset, extent and range are computed from extra header and footer counts. A callback
 * is parked weakly by setSmoothScrollCallback, picked up by the next smoothScrollToPosition, then
 * dropped and handed to a CallbackSmoothScroller that fires it around the scroll. The scrollbar
 * methods find the first and last visible children with findOneVisibleChild and pass them to
 * ScrollRangeCalculator.
 */
package com.handmark.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.common.utility.collection.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExtendLinearLayoutManager extends LinearLayoutManager implements OverScrollHost {

	/**
	 * Held weakly so the manager does not keep the callback alive; if it is collected before the
	 * scroll starts, the scroll runs without one.
	 */
	private WeakReference<SmoothScrollCallback> smoothScrollCallback;

	private CopyOnWriteArrayList<OverScrollListener> scrollListeners;

	public ExtendLinearLayoutManager(Context context) {
		super(context);
	}

	public ExtendLinearLayoutManager(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ExtendLinearLayoutManager(final Context context, final int orientation, final boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {

		// The callback serves one scroll only: it is read here and the stored reference cleared
		// right after, so a later plain smoothScrollToPosition gets none.
		final SmoothScrollCallback callback = (smoothScrollCallback != null) ? smoothScrollCallback.get() : null;
		startCallbackSmoothScroll(recyclerView, state, position, callback);

		setSmoothScrollCallback(null);
	}

	@Override
	public int scrollVerticallyBy(final int dy, final RecyclerView.Recycler recycler, final RecyclerView.State state) {
		final int ret = super.scrollVerticallyBy(dy, recycler, state);
		if(!CollectionUtils.isEmpty(scrollListeners)) {
			// Leftover distance the list could not move, e.g. dy 40 with 15 consumed notifies 25;
			// zero means the scroll was fully absorbed and nobody is told.
			int deltaY = dy - ret;
			if(deltaY != 0) {
				for (OverScrollListener listener : scrollListeners) {
					listener.onOverScroll(deltaY);
				}
			}
		}
		return ret;
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		final int ret = super.scrollHorizontallyBy(dx, recycler, state);
		if(!CollectionUtils.isEmpty(scrollListeners)) {
			int deltaX = dx - ret;
			if(deltaX != 0) {
				for (OverScrollListener listener : scrollListeners) {
					listener.onOverScroll(deltaX);
				}
			}
		}
		return ret;
	}

	@Override
	public void addOverScrollListener(final OverScrollListener scrollListener) {
		if (null == scrollListener) {
			return;
		}
		if (null == scrollListeners) {
			scrollListeners = new CopyOnWriteArrayList<OverScrollListener>();
		} else if (scrollListeners.contains(scrollListener)) {
			return;
		}

		scrollListeners.add(scrollListener);
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}

	public void setSmoothScrollCallback(SmoothScrollCallback callback) {

		// Clearing the old reference before storing a new one means passing null leaves no
		// callback behind, which smoothScrollToPosition relies on.
		if (smoothScrollCallback != null) {
			smoothScrollCallback.clear();
		}
		if (callback != null) {
			smoothScrollCallback = new WeakReference<SmoothScrollCallback>(callback);
		}
	}

	public void startCallbackSmoothScroll(final RecyclerView recyclerView, final RecyclerView.State state, final int position, SmoothScrollCallback callback) {
		int itemCount = getItemCount();
		// Clamps into [0, itemCount - 1]: with 20 items, 50 becomes 19 and -3 becomes 0; with no
		// items the result is 0.
		int targetPosition = Math.max(Math.min(position, itemCount - 1), 0);

		CallbackSmoothScroller callbackScroller = new CallbackSmoothScroller(recyclerView.getContext(), targetPosition, callback);
		startSmoothScroll(callbackScroller);
	}

	private class CallbackSmoothScroller extends LinearSmoothScroller {

		private final float speedPerPixel;
		private SmoothScrollCallback callback;

		public CallbackSmoothScroller(Context context, int position, SmoothScrollCallback callback) {
			super(context);
			setTargetPosition(position);
			// Computed after setTargetPosition so the distance to the target is known;
			// calculateTimeForScrolling reads this field.
			this.speedPerPixel = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
			this.callback = callback;
		}

		@Override
		protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {

			// the farther the target is from the first visible item, the faster the scroll; the factor never drops below 1
			int differenceCount = Math.abs(getTargetPosition() - findFirstVisibleItemPosition());
			// Worked example: target 100 with first visible item 4 gives a difference of 96, 96/12
			// = 8 and a factor of 2; a difference of 0 gives 10, and 108 or more gives the floor
			// of 1.
			float speedFactor = Math.max(10 - (differenceCount / (float)12), 1);
			// The result is milliseconds per pixel; factor 2 at 256 dpi gives 0.0078125.
			return speedFactor / displayMetrics.densityDpi;
		}

		@Override
		protected int calculateTimeForScrolling(final int dx) {
			// Rounds up so any nonzero distance takes at least 1 ms; 1280 px at 0.0078125 ms per
			// pixel takes 10 ms.
			return (int) Math.ceil(Math.abs(dx) * speedPerPixel);
		}

		@Override
		public PointF computeScrollVectorForPosition(final int targetPosition) {
			return ExtendLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
		}

		@Override
		protected void onStart() {

			if (callback != null) {
				callback.onSmoothScrollStart();
			}

			super.onStart();

		}

		@Override
		protected void onStop() {
			super.onStop();

			// End is reported after the base class has stopped, and the callback is nulled so a
			// second stop cannot report it twice.
			if (callback != null) {
				callback.onSmoothScrollEnd();
				callback = null;
			}
		}
	}

	private OrientationHelper orientationHelper;

	private void ensureOrientationHelper() {
		if (orientationHelper == null) {
			// Always measures along the vertical axis, whatever orientation this manager lays out
			// with.
			orientationHelper = OrientationHelper.createOrientationHelper(this, OrientationHelper.VERTICAL);
		}
	}

	int computeScrollOffset(int mPullHeaderCount, int mPullFooterCount) {
		// With no children there is nothing to measure, so 0 comes back before the calculator is
		// called.
		if (getChildCount() == 0) {
			return 0;
		}

		ensureOrientationHelper();
		// When smooth scrollbars are off, fully visible children are preferred, falling back to
		// partly visible ones; when on, the first overlapping child is taken.
		return ScrollRangeCalculator.computeScrollOffset(mPullHeaderCount, mPullFooterCount, orientationHelper, this.findFirstVisibleChild(!isSmoothScrollbarEnabled(), true), this.findLastVisibleChild(!isSmoothScrollbarEnabled(), true), this, isSmoothScrollbarEnabled(), this.getReverseLayout());
	}

	int computeScrollExtent(int mPullHeaderCount, int mPullFooterCount) {
		if (getChildCount() == 0) {
			return 0;
		}

		ensureOrientationHelper();
		return ScrollRangeCalculator.computeScrollExtent(mPullHeaderCount, mPullFooterCount, orientationHelper, this.findFirstVisibleChild(!isSmoothScrollbarEnabled(), true), this.findLastVisibleChild(!isSmoothScrollbarEnabled(), true), this, isSmoothScrollbarEnabled());

	}

	int computeScrollRange(int mPullHeaderCount, int mPullFooterCount) {
		if (getChildCount() == 0) {
			return 0;
		}

		ensureOrientationHelper();
		return ScrollRangeCalculator.computeScrollRange(mPullHeaderCount, mPullFooterCount, orientationHelper, this.findFirstVisibleChild(!isSmoothScrollbarEnabled(), true), this.findLastVisibleChild(!isSmoothScrollbarEnabled(), true), this, isSmoothScrollbarEnabled());
	}

	private View findFirstVisibleChild(boolean completelyVisible, boolean acceptPartiallyVisible) {
		// In reverse layout the first adapter item sits at the end of the child list, so the scan
		// runs backward from the last child.
		return this.getReverseLayout() ? this.findOneVisibleChild(this.getChildCount() - 1, -1, completelyVisible, acceptPartiallyVisible) : this.findOneVisibleChild(0, this.getChildCount(), completelyVisible, acceptPartiallyVisible);
	}

	private View findLastVisibleChild(boolean completelyVisible, boolean acceptPartiallyVisible) {
		return this.getReverseLayout() ? this.findOneVisibleChild(0, this.getChildCount(), completelyVisible, acceptPartiallyVisible) : this.findOneVisibleChild(this.getChildCount() - 1, -1, completelyVisible, acceptPartiallyVisible);
	}

	View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
		ensureOrientationHelper();

		int start = this.orientationHelper.getStartAfterPadding();
		int end = this.orientationHelper.getEndAfterPadding();
		int next = toIndex > fromIndex ? 1 : -1;
		View acceptableMatch = null;

		for (int i = fromIndex; i != toIndex; i += next) {
			View child = this.getChildAt(i);
			int childStart = this.orientationHelper.getDecoratedStart(child);
			int childEnd = this.orientationHelper.getDecoratedEnd(child);
			// A child counts as visible when it overlaps the padded area at all; merely touching
			// an edge does not count.
			if (childStart < end && childEnd > start) {
				if (!completelyVisible) {
					return child;
				}

				if (childStart >= start && childEnd <= end) {
					return child;
				}

				// Remembers only the first partly visible child, returned after the loop if no
				// fully visible one was found; null when nothing overlaps.
				if (acceptPartiallyVisible && acceptableMatch == null) {
					acceptableMatch = child;
				}
			}
		}

		return acceptableMatch;
	}
	
}
