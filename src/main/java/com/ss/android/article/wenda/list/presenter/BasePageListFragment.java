/*
 * Base fragment for a paged list screen that connects a pull-to-refresh RecyclerView, a footer, a
 * loading/empty view and a notify bar to a ListPresenter. bindViews finds the views, initData sets
 * the adapter, footer and scroll/refresh listeners, and initActions sends the first request once
 * per fragment instance. Scroll callbacks decide when to show the footer spinner and when to call
 * loadMore. The presenter's callbacks onStartLoading, onFinishLoading and onError then switch
 * between full-screen loading, empty or no-network pages, footer states and a timed notify
 * message, whose hide task runs on a main-looper WeakHandler that is cleared in onDestroyView.
 */
package com.ss.android.article.wenda.list.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.article.common.helper.NotifyViewHelper;
import com.bytedance.article.common.utils.RecyclerViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.e;
import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;
import com.handmark.pulltorefresh.library.recyclerview.d;
import com.ss.android.article.base.R;
import com.ss.android.article.common.impl.Refreshable;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.widget2.FooterView;
import com.ss.android.article.wenda.widget2.LoadingView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.wenda.api.network.ApiError;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.ui.utils.ViewInflater;

import java.util.List;

/**
 * Subclasses supply the presenter and adapter. The protected hooks with defaults (pull allowed,
 * append on load more, no-data view shown, preload count 2) let them change behaviour without
 * overriding the loading callbacks.
 */
public abstract class BasePageListFragment<P extends ListPresenter> extends AbsFragment2
        implements WeakHandler.IHandler, e.a_2, Refreshable, ListMvpView {

    protected SimpleListAdapter mAdapter;
    /**
     * Bound to the main looper and held weakly against this fragment; here it only posts and
     * cancels mHideNotifyTask, and handleMsg ignores messages.
     */
    protected WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Shared hide action: doShowNotify posts it with a delay, a starting scroll runs it directly,
     * and it is removed before each new show or hide so an older timer cannot cut a newer message
     * short.
     */
    protected Runnable mHideNotifyTask = new Runnable() {
        @Override
        public void run() {
            doHideNotify();
        }
    };
    /**
     * Cleared after the first initActions, so a recreated view in the same fragment instance does
     * not send the initial request again.
     */
    protected boolean isFirstRefresh = true;
    protected d<ExtendRecyclerView> mPullToRefreshRecyclerView;
    protected FooterView mFooterView;
    protected LoadingView mLoadingView;
    protected ExtendRecyclerView mRecyclerView;
    protected View mNotifyView;
    protected TextView mNotifyViewText;
    protected NotifyViewHelper mNotifyViewHelper;

    private boolean isVisibleToUser = false;
    /**
     * -1 means no type recorded yet; a pull-down sets 0 only from -1, and the load-more error
     * paths set 7.
     */
    protected int mRefreshType = -1;
    /**
     * Last scroll state seen by handleOnScrollStateChanged; it gates the footer spinner in
     * onScrolled and the animation flag in doShowNotify, where 0 is SCROLL_STATE_IDLE.
     */
    protected int mNewState = 0;

    @Override
    @NonNull
    protected MvpPresenter createPresenter(Context context) {
        return createListPresenter(context);
    }

    @NonNull
    protected abstract P createListPresenter(Context context);

    protected ParamsMap initRequestParams() {
        return null;
    }

    protected boolean needRefreshItemDecoration() {
        return false;
    }

    protected int getPageListExtraLayout() {
        return R.layout.pagelist_loading_layout;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.common_recycler_fragment;
    }

    @Override
    protected void bindViews(final View view) {
        // Every later use of mRecyclerView goes through this widget's refreshable inner view, so
        // binding must happen before initData and initExtraView.
        mPullToRefreshRecyclerView = (d<ExtendRecyclerView>) view.findViewById(R.id.recycler_view);
        mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        RecyclerViewUtils.setRecyclerViewColor(mRecyclerView,
            getResources().getColor(R.color.c3), null);
        // Must follow the assignment above because initExtraView inflates into the refresh
        // widget's parent.
        initExtraView(view);
        mNotifyViewHelper = new NotifyViewHelper(view.getContext());
    }

    @Override
    protected void initData() {
        mAdapter = onCreateAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The footer starts hidden and is added after the adapter is set; onFinishLoading, onError
        // and the scroll listener later switch it between loading, no-more-data and error states.
        mFooterView = (FooterView) ViewInflater.inflate(mRecyclerView, R.layout.footer_view_layout);
        mFooterView.hide();
        mRecyclerView.addFooterView(mFooterView);
        mPullToRefreshRecyclerView.setOnViewScrollListener(BasePageListFragment.this);
        mPullToRefreshRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Kept across callbacks and only updated for LinearLayoutManager, including its
            // GridLayoutManager subclass; with other layout managers it keeps its old value,
            // starting at 0.
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                handleOnScrollStateChanged(recyclerView, newState, lastVisiblePosition);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                BasePageListFragment.this.onScrolled(recyclerView, dx, dy);

                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int firstVisibleItemPosition = 0;
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager l = (LinearLayoutManager) layoutManager;
                    lastVisiblePosition = l.findLastVisibleItemPosition();
                    firstVisibleItemPosition = l.findFirstVisibleItemPosition();
                }
                // Approximate count of visible rows; with a non-linear layout manager the first
                // position stays 0.
                final int visibleChildCount = lastVisiblePosition - firstVisibleItemPosition;
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();

                // Shows the footer spinner early while the user is still scrolling. Example: 22
                // items, last visible position 20 and a non-idle state give 20 + 2 >= 22, so the
                // spinner appears; a list that fits on screen fails totalItemCount >
                // visibleChildCount.
                if (((ListPresenter) getPresenter()).pageModel.copyItems() != null//the list must exist
                        && ((ListPresenter) getPresenter()).hasMore() && totalItemCount > visibleChildCount
                        //more data and can scroll
                        && lastVisiblePosition + 2 >= totalItemCount//will reach the footer
                        && mNewState != RecyclerView.SCROLL_STATE_IDLE) {
                    mFooterView.showLoading();
                }
            }
        });
        if (allowPullToRefresh()) {
            mPullToRefreshRecyclerView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExtendRecyclerView>() {
                        @Override
                        public void onPullDownToRefresh(
                                PullToRefreshBase<ExtendRecyclerView> refreshView) {
                            // A type set elsewhere, such as 7, is kept; 0 is recorded only when
                            // the pull starts from the unset state.
                            if (mRefreshType == -1) {
                                mRefreshType = 0;
                            }
                            ((ListPresenter) getPresenter()).refreshData();
                            BasePageListFragment.this.onPullDownToRefresh();
                        }

                        @Override
                        public void onPullUpToRefresh(
                                PullToRefreshBase<ExtendRecyclerView> refreshView) {

                        }
                    });
        } else {
            // With pull-to-refresh disabled, refresh() calls the presenter's loadMore instead of
            // setRefreshing.
            mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    protected void initNotifyViewHolder() {
        // Adds the helper's notify view as a list header; mNotifyView itself is looked up in the
        // root layout by initExtraView.
        mRecyclerView.addHeaderView(mNotifyViewHelper.getNotifyView(false, false));
    }

    protected void initExtraView(View root) {
        int layoutId = getPageListExtraLayout();
        // A layout id of 0 or less skips inflation; otherwise the extra layout is attached to the
        // refresh widget's parent before the lookups below search root.
        if (layoutId > 0) {
            LayoutInflater.from(getActivity()).inflate(layoutId, getExtraViewParentView(), true);
        }
        mNotifyView = root.findViewById(R.id.notify_view);
        if (mNotifyView != null) {
            mNotifyViewText = (TextView) mNotifyView.findViewById(R.id.notify_view_text);
        }
        // May be null when no layout has R.id.loading; the loading callbacks check for that, while
        // showNoDataView and showNoNetView expect it to be present.
        mLoadingView = (LoadingView) root.findViewById(R.id.loading);
    }

    private ViewGroup getExtraViewParentView() {
        // Returns null when the parent is not a ViewGroup.
        ViewParent container = mPullToRefreshRecyclerView.getParent();
        if (container instanceof ViewGroup) {
            return (ViewGroup) container;
        }
        return null;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        initNotifyViewHolder();
    }

    protected void handleOnScrollStateChanged(final RecyclerView recyclerView, int newState, int lastVisiblePosition) {
        mNewState = newState;
        // Runs only when scrolling stops near the end. Example: 30 items, last visible position 28
        // and the default preload count 2 give 28 + 2 >= 30, so loadMore and onScrollToLoad run.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && ((ListPresenter) getPresenter()).hasMore()
                && lastVisiblePosition + getPreLoadCount()
                >= recyclerView.getLayoutManager().getItemCount()) {
            loadMore();
            onScrollToLoad(recyclerView);
        }
        // Any drag or fling hides a visible notify bar at once instead of waiting for its timed
        // hide.
        if (newState != RecyclerView.SCROLL_STATE_IDLE && mNotifyView != null) {
            if (mHideNotifyTask != null && UIUtils.isViewVisible(mNotifyView)) {
                mHideNotifyTask.run();
            }
        }
    }

    protected void onScrolled(RecyclerView view, int dx, int dy) {
    }

    /**
     * Distance from the end, in positions, at which an idle list calls loadMore; larger values
     * start earlier.
     */
    protected int getPreLoadCount() {
        return 2;
    }

    @Override
    protected void initActions(View view) {
        // Parameters go to the presenter before the first refresh so that the first request
        // carries them.
        if (isFirstRefresh) {
            ((ListPresenter) getPresenter()).setParams(initRequestParams());
            refresh(2);
            isFirstRefresh = false;
        }
    }

    protected abstract SimpleListAdapter onCreateAdapter();

    @Override
    public void onStartLoading(boolean isRefresh, boolean isCache) {
        // A refresh over an empty list uses the full-screen loading view, a refresh over existing
        // items shows neither, and a load more uses the footer spinner.
        if (isRefresh && mAdapter.getItemCount() <= 0 && mLoadingView != null) {
            mLoadingView.showLoading();
        } else if (!isRefresh && mFooterView != null) {
            mFooterView.showLoading();
        }
    }

    @Override
    public void onFinishLoading(final boolean isRefresh, final boolean isNoDataState,
                                final boolean hasMore, List data) {
        // Results that arrive after the fragment is finishing or its view is gone are dropped.
        if (isFinishing() || !isViewValid()) {
            return;
        }
        mFooterView.hide();
        if (isRefresh && allowPullToRefresh()) {
            mPullToRefreshRecyclerView.onRefreshComplete();
        }
        if (isRefresh && mLoadingView != null) {
            mLoadingView.hideLoading();
        }

        // An empty refresh shows the no-data page and returns without touching the adapter; if a
        // subclass turns that page off, the empty list is still set below. The no-more-data footer
        // is shown only outside this empty-refresh case.
        if (isRefresh && CollectionUtils.isEmpty(data)) {
            if (isShowNoDataView()) {
                showNoDataView(null, null);
                return;
            }
        } else if (!hasMore) {
            mFooterView.showNoMoreData();
        }
        if (!isRefresh && addDataToEnd()) {// 加载更多，在尾部添加
            // Runs before insertAll so the items that formed the last row are rebound once more
            // rows follow them.
            if (needRefreshItemDecoration()) {
                refreshLastRowItemDecoration();
            }
            // Appends only the part of data past the presenter's page-model count. Example: a
            // count of 20 and 30 entries in data insert entries 20 to 29 at position 20; a count
            // equal to data.size() inserts nothing.
            int position = ((ListPresenter) getPresenter()).getPageModel().getItemCount();
            mAdapter.insertAll(position, data.subList(position, data.size()));
        } else {// 下拉加载，直接替换所有数据
            mAdapter.setItems(data);
        }
    }

    @Override
    public void onError(final boolean isRefresh, Throwable t, final boolean isNoDataState) {
        if (isFinishing() || !isViewValid()) {
            return;
        }
        // Refresh errors change the main screen; load-more errors only change the footer.
        if (isRefresh) {
            String errorTips = null;
            // Only ApiError carries server tips; for other throwables errorTips stays null and
            // default texts are used.
            if (t instanceof ApiError) {
                errorTips = ((ApiError) t).mErrorTips;
            }
            if (allowPullToRefresh()) {
                mPullToRefreshRecyclerView.onRefreshComplete();
                // An empty list is hidden so the error state can show; setRecyclerViewVisible and
                // the no-network retry make it visible again.
                if (mAdapter.getItemCount() <= 0) {
                    UIUtils.setViewVisibility(mPullToRefreshRecyclerView, View.GONE);
                }
            }
            if (mLoadingView != null) {
                // A full error page is used only when the presenter reports a no-data state and
                // nothing is listed, with network availability choosing between no-data and
                // no-network pages. Otherwise existing items stay and a timed notify shows the tip
                // or the default network text.
                if (isNoDataState && mAdapter.getItemCount() <= 0) {
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        showNoDataView(null, errorTips);
                    } else {
                        showNoNetView(null, errorTips);
                    }
                } else {
                    showNotify(TextUtils.isEmpty(errorTips) ? getNoNetTips() : errorTips);
                }
            } else {
                // Without a loading view the tip is shown as a toast, and errorTips may be null
                // here.
                ToastUtils.showToast(getContext(), errorTips, getResources().getDrawable(R.drawable.close_popup_textpage));
            }
        } else {
            // The callback handed to the footer sets type 7 and calls the presenter's stopLoading,
            // the same steps as the load-more path in loadMore.
            mFooterView.showMessageRes(R.string.ss_error_network_error, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    mRefreshType = 7;
                    ((ListPresenter) getPresenter()).stopLoading();
                    return true;
                }
            });
        }
    }

    @Override
    public void onDataChanged(int position, int count) {
        mAdapter.notifyItemRangeChanged(position, count);
    }

    public boolean isVisibleToUser() {
        return isVisibleToUser;
    }

    @Override
    public void setRecyclerViewVisible() {
        UIUtils.setViewVisibility(mPullToRefreshRecyclerView, View.VISIBLE);
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message, so mHideNotifyTask cannot run
        // on a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        if (mNotifyViewHelper != null) {
            mNotifyViewHelper.cancelAnimation();
        }
        super.onDestroyView();
    }

    protected void doHideNotify() {
        // A pending delayed hide is cancelled before the animation so the task does not run a
        // second time.
        if (isFinishing()) {
            return;
        }
        if (mNotifyView != null) {
            mHandler.removeCallbacks(mHideNotifyTask);
            mNotifyViewHelper.hideWithAnimation(mNotifyView);
        }
    }

    protected void showNotify(int text) {
        showNotify(text, true);
    }

    protected void showNotify(int text, boolean hideAfter) {
        // Text-id overloads pass null text and string overloads pass id 0; both default to hiding
        // after 2000 ms.
        doShowNotify(null, text, hideAfter, 2000);
    }

    protected void showNotify(String text) {
        showNotify(text, true);
    }

    protected void showNotify(String text, boolean hideAfter) {
        doShowNotify(text, 0, hideAfter, 2000);
    }

    protected void doShowNotify(String text, int textId, boolean needHide,
                                long delayMillis) {
        if (isFinishing()) {
            return;
        }

        if (mNotifyView != null) {
            // Nothing is shown when both are missing; a non-null text wins over the id.
            if (null == text && textId <= 0) {
                return;
            }
            // Resets the timer so the new message gets its full delay.
            mHandler.removeCallbacks(mHideNotifyTask);
            if (text != null) {
                mNotifyViewText.setText(text);
            } else {
                mNotifyViewText.setText(textId);
            }
            UIUtils.setViewVisibility(mNotifyView, View.VISIBLE);
            // The last argument is true only when the list is idle.
            mNotifyViewHelper.playScaleAnimations(mNotifyView, mNotifyViewText, mNewState == 0);
            if (needHide) {
                mHandler.postDelayed(mHideNotifyTask, delayMillis);
            }
        }
    }

    @Override
    public void refresh(int refreshType) {
        // With pull allowed the widget is put into its refreshing state; otherwise the presenter's
        // loadMore is called, and nothing happens while no presenter exists.
        if (allowPullToRefresh()) {
            if (mPullToRefreshRecyclerView != null) {
                mPullToRefreshRecyclerView.setRefreshing();
            }
        } else {
            if (getPresenter() != null) {
                ((ListPresenter) getPresenter()).loadMore();
            }
        }
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration, int index) {
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void removeItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        mRecyclerView.removeItemDecoration(itemDecoration);
    }

    protected void showNoNetView(Drawable drawable, String tip) {
        // A null drawable or empty tip falls back to the no-network defaults; the retry callback
        // makes the list visible again before asking the presenter to refresh.
        if (drawable == null) {
            drawable = getNoNetDrawable();
        }
        if (TextUtils.isEmpty(tip)) {
            tip = getNoNetTips();
        }
        mLoadingView.showEmptyState(drawable, tip, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                UIUtils.setViewVisibility(mPullToRefreshRecyclerView, View.VISIBLE);
                ((ListPresenter) getPresenter()).refreshData();
                return true;
            }
        });
    }

    protected Drawable getNoNetDrawable() {
        return getResources().getDrawable(R.drawable.common_five_emptypage);
    }

    protected String getNoNetTips() {
        return getResources().getString(R.string.network_error_text);
    }

    protected boolean isShowNoDataView() {
        return true;
    }

    protected void showNoDataView(Drawable drawable, String tip) {
        if (drawable == null) {
            drawable = getNoDataDrawable();
        }
        if (TextUtils.isEmpty(tip)) {
            tip = getNoDataTips();
        }
        // The no-data page gets no retry callback, unlike the no-network page.
        mLoadingView.showEmptyState(drawable, tip, null);
    }

    protected Drawable getNoDataDrawable() {
        return getResources().getDrawable(R.drawable.common_one_emptypage);
    }

    protected String getNoDataTips() {
        return getResources().getString(R.string.no_data_tip);
    }

    @Override
    public void onViewScrollChanged(int l, int t, int oldl, int oldt) {
        // Null before bindViews; afterwards pull offsets are passed to the helper together with
        // the refresh widget.
        if (mNotifyViewHelper == null) {
            return;
        }
        mNotifyViewHelper.onPullScrolled(mPullToRefreshRecyclerView, l, t, oldl, oldt);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored for isVisibleToUser(); nothing else in this class reads it.
        this.isVisibleToUser = isVisibleToUser;
    }

    protected void onPullDownToRefresh() {}

    protected void onScrollToLoad(final RecyclerView recyclerView) {}

    protected boolean allowPullToRefresh() {
        return true;
    }

    protected boolean addDataToEnd() {
        return true;
    }

    private void loadMore() {
        // Acts only when more pages exist and something is already listed. When load-more is
        // disabled and there is no network, the footer shows a network error whose callback sets
        // type 7 and calls stopLoading; otherwise those two steps run at once.
        if (((ListPresenter) getPresenter()).hasMore() && mAdapter.getItemCount() > 0) {
            if (!((ListPresenter) getPresenter()).isLoadMoreEnabled() && !NetworkUtils.isNetworkAvailable(getContext())) {
                mFooterView.showMessageRes(R.string.ss_error_network_error, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        mRefreshType = 7;
                        ((ListPresenter) getPresenter()).stopLoading();
                        return true;
                    }
                });
            } else {
                mRefreshType = 7;
                ((ListPresenter) getPresenter()).stopLoading();
            }
        }
    }

    private void refreshLastRowItemDecoration() {
        final int itemCount = mAdapter.getItemCount();
        // Nothing is rebound for an empty list, an unknown layout manager (-1) or fewer items than
        // one row.
        if (itemCount < 1) {
            return;
        }
        final int spanCount = getSpanCount(mRecyclerView);
        if (spanCount == -1 || itemCount < spanCount) {
            return;
        }

        // Rebinds the last spanCount items. Example: 10 items in a 3-span grid rebind positions 7,
        // 8 and 9.
        mAdapter.notifyItemRangeChanged(itemCount - spanCount, spanCount);
    }

    private int getSpanCount(RecyclerView view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        // GridLayoutManager is checked before LinearLayoutManager because it extends it; in the
        // reverse order grids would get 1.
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        if (layoutManager instanceof LinearLayoutManager) {
            return 1;
        }
        return -1;
    }
}
