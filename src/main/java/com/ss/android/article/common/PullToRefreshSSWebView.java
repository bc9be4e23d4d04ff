/*
 * Wraps an SSWebView in the pull-to-refresh container so that pulling reloads the page, and the
 * refresh indicator closes when the page reports 100 percent progress. Every constructor runs
 * init, which installs a shared reload listener, a chrome client that calls onRefreshComplete, a
 * BaseWebViewClient, and passes false to setPullToRefreshOverScrollEnabled. The container decides
 * when a pull may start or end by comparing the web view's scroll position with its scaled content
 * height. isReadyForPullStart also caches its answer in mIsReadyForPullStart, and the inner web
 * view reads that flag to decide whether over-scroll is forwarded to OverscrollHelper. Saved state
 * goes into the same bundle as the web view's own state.
 */
package com.ss.android.article.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.browser.BaseWebViewClient;
import com.ss.android.newmedia.webview.SSWebView;

public class PullToRefreshSSWebView extends PullToRefreshBase<SSWebView> {

	/**
	 * Static and shared by all instances, so it keeps no per-instance state; it reloads the
	 * refreshable view of whichever container fires it.
	 */
	private static final PullToRefreshBase.OnRefreshListener<SSWebView> defaultOnRefreshListener = new PullToRefreshBase.OnRefreshListener<SSWebView>() {
		@Override
        public void onRefresh(
				final PullToRefreshBase<SSWebView> refreshView) {
			
			refreshView.getRefreshableView().reload();
		}
	};

	/**
	 * An instance field rather than static, because onRefreshComplete must reach this container.
	 * Progress values below 100 are ignored, so the indicator closes only on exactly 100.
	 */
	private final WebChromeClient defaultWebChromeClient = new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int progress) {
			if(progress == 100) {
				onRefreshComplete();
			}
		}
	};
	
	private final WebViewClient defaultWebViewClient = new BaseWebViewClient();

	/**
	 * Written only by isReadyForPullStart and read by InternalWebViewSDK9.overScrollBy, so it
	 * holds the answer from the container's last check, not the live scroll position.
	 */
	protected boolean mIsReadyForPullStart;

	public PullToRefreshSSWebView(final Context context) {
		super(context);
		init();
	}

	public PullToRefreshSSWebView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshSSWebView(final Context context, final Mode mode) {
		super(context, mode);
		init();
	}

	public PullToRefreshSSWebView(final Context context, final Mode mode,
			final AnimationStyle animStyle) {
		super(context, mode, animStyle);
		init();
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected SSWebView createRefreshableView(
			final Context context, final AttributeSet attrs) {
		SSWebView webView;
		// View.overScrollBy exists from API 9, so only the subclass created on those versions can
		// hook over-scroll; older versions get a plain SSWebView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			webView = new InternalWebViewSDK9(context, attrs);
		} else {
			webView = new SSWebView(context, attrs);
		}

		webView.setId(R.id.webview);
		return webView;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// getContentHeight is in unscaled content units, so it is multiplied by the zoom scale to
		// get view pixels. For example, content 1000 at scale 1.5 gives 1500; with a view height
		// of 800, the pull can end once scrollY is at least 700.
		int idx = (int) Math.floor(getRefreshableView().getContentHeight()
				* getRefreshableView().getScale());
		return getRefreshableView().getScrollY() >= idx
				- getRefreshableView().getHeight();
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull from the start is allowed only when the page is scrolled exactly to the top.
		mIsReadyForPullStart = getRefreshableView().getScrollY() == 0;
		return mIsReadyForPullStart;
	}

	@Override
	protected void onPtrRestoreInstanceState(final Bundle savedInstanceState) {
		super.onPtrRestoreInstanceState(savedInstanceState);
		// The container state is restored first, then the web view's own state is read from the
		// same bundle, matching the order used when saving.
		getRefreshableView().restoreState(savedInstanceState);
	}

	@Override
	protected void onPtrSaveInstanceState(final Bundle saveInstanceState) {
		super.onPtrSaveInstanceState(saveInstanceState);
		getRefreshableView().saveState(saveInstanceState);
	}

	private void init() {
		setOnRefreshListener(defaultOnRefreshListener);
		getRefreshableView().setWebChromeClient(defaultWebChromeClient);
		getRefreshableView().setWebViewClient(defaultWebViewClient);
		setPullToRefreshOverScrollEnabled(false);
	}

	/**
	 * An inner (non-static) class so it can read mIsReadyForPullStart and pass the enclosing
	 * container to OverscrollHelper.
	 */
	@TargetApi(9)
	final class InternalWebViewSDK9 extends SSWebView {

		static final int OVERSCROLL_FUZZY_THRESHOLD = 2;
		static final float OVERSCROLL_SCALE_FACTOR = 1.5f;

		public InternalWebViewSDK9(final Context context,
				final AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected boolean overScrollBy(final int deltaX, final int deltaY,
				final int scrollX, final int scrollY, final int scrollRangeX,
				final int scrollRangeY, final int maxOverScrollX,
				final int maxOverScrollY, final boolean isTouchEvent) {

			// super runs first so normal scrolling inside the page is unaffected, and its result
			// is returned unchanged whether or not the helper runs.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY,
					scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);

			// Does all of the hard work...
			if (mIsReadyForPullStart) {
				OverscrollHelper.overScrollBy(PullToRefreshSSWebView.this,
						deltaX, scrollX, deltaY, scrollY, getScrollRange(),
						OVERSCROLL_FUZZY_THRESHOLD, OVERSCROLL_SCALE_FACTOR,
						isTouchEvent);
			}

			return returnValue;
		}

		/**
		 * Scrollable distance is the scaled content height minus the view height without vertical
		 * padding, floored at 0. For example, content 400 at scale 2 gives 800; in a view 1000
		 * tall that yields max(0, -200) = 0.
		 */
		private int getScrollRange() {
			int idx = (int) Math.floor(PullToRefreshSSWebView.this.getRefreshableView().getContentHeight()
					* PullToRefreshSSWebView.this.getRefreshableView().getScale());
			return Math.max(0, idx - (getHeight() - getPaddingBottom() - getPaddingTop()));
		}
	}
}
