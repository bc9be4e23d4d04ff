/*
 * Shows a list of recommended friends, with data coming from a RecommendFriendsPresenter that
 * pages results and reports back through the RecommendFriendsView callbacks. Each finished load
 * rebuilds the adapter items in a fixed order: the presenter's fixed cells, then the recommend
 * title cell, then the loaded rows. One scroll listener asks for more data near the end of the
 * list, and a second one pins a copy of the recommend title once that row scrolls to the top.
 * Empty and error states are drawn in a footer created in initData, so bindViews and initData must
 * run before any load callback.
 */
package com.ss.android.wenda.friends.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bytedance.article.common.utils.RecyclerViewUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.article.wenda.widget2.LoadingView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.network.ApiError;
import com.ss.android.wenda.friends.cells.RecommendFriendsView;
import com.ss.android.wenda.friends.cells.RecommendTitleCell;
import com.ss.android.wenda.friends.recommend.RecommendFriendsPresenter;

import java.util.List;

/**
 * 添加好友界面Fragment
 */
public class AddFriendsFragment extends BasePageListFragment implements RecommendFriendsView {

    /**
     * Pinned copy of the recommend title, kept on screen once the RecommendTitleCell row reaches
     * or passes the first visible position.
     */
    private TextView mFixedRecommendTitleView;
    private SSTitleBar mTitleBar;

    /**
     * Footer added to the list in initData; showNoNetView and showNoDataView draw into it, so it
     * must exist before either is called.
     */
    private LoadingView mLoadingFooter;

    /**
     * Every later getPresenter() call casts to RecommendFriendsPresenter, which holds only because
     * this factory creates that type.
     */
    @NonNull
    @Override
    protected RecommendFriendsPresenter createListPresenter(Context context) {
        return new RecommendFriendsPresenter(context);
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter<>();
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.friend_add_fragment;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        mTitleBar = (SSTitleBar) view.findViewById(R.id.title_bar);
        mFixedRecommendTitleView = (TextView) view.findViewById(R.id.fixed_recommend_title);
        RecyclerViewUtils.applyColor(mRecyclerView, getResources().getColor(R.color.c3), null);
    }

    @Override
    protected void initData() {
        super.initData();
        // Starts GONE and stays out of sight until an empty or offline state is drawn into it.
        mLoadingFooter = new LoadingView(getContext());
        mLoadingFooter.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        UIUtils.setViewVisibility(mLoadingFooter, View.GONE);
        mRecyclerView.addFooterView(mLoadingFooter);
        // Seeds the adapter with the presenter's fixed cells, so they show before the first page
        // arrives.
        mAdapter.setItems(((RecommendFriendsPresenter) getPresenter()).getCellItems());
        //滚动到列表底部附近时加载更多
        mPullToRefreshRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set in onScrolled as a header-adjusted index and read when scrolling goes idle.
            int lastVisibleItem = 0;
            @Override
            public void onScrollStateChanged (RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with a layout item count of 20, a last visible index of 17 qualifies
                // (17 + 3 >= 20), while any index of 4 or less never does, so short lists do not
                // trigger this.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem > 4 && lastVisibleItem + 3 >= recyclerView.getLayoutManager().getItemCount()) {
                    // Nothing happens when the presenter reports no further pages or when the
                    // adapter has no items yet.
                    if (!((RecommendFriendsPresenter) getPresenter()).hasMore() ||
                            mAdapter.getItemCount() <= 0) {
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        // When offline, a retry footer is shown whose tap calls stopLoading, instead
                        // of starting a request that would fail.
                        mFooterView.showMessageRes(R.string.ss_error_network_error, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                ((RecommendFriendsPresenter) getPresenter()).stopLoading();
                                return true;
                            }
                        });
                        return;
                    }
                    ((RecommendFriendsPresenter) getPresenter()).stopLoading();
                }
                if (newState != RecyclerView.SCROLL_STATE_IDLE && mNotifyView != null) {
                    return;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // The layout manager gives a position that counts header views. Subtracting
                    // the header count below gives the item index; for example, position 9 with 1
                    // header becomes 8.
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                }
                if (recyclerView instanceof ExtendRecyclerView) {
                    lastVisibleItem -= ((ExtendRecyclerView) recyclerView).getHeaderViewsCount();
                }
                // Uses the same threshold as the idle check, but shows the loading footer while
                // the list is still moving.
                if (((RecommendFriendsPresenter) getPresenter()).hasMore() && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem > 4 && lastVisibleItem + 3 >= recyclerView.getLayoutManager().getItemCount()) {
                    mFooterView.showLoading();
                }
            }
        });
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
    }

    @Override
    protected void initActions(View rootView) {
        mTitleBar.setTitle(R.string.friend_add_text);
        mTitleBar.setTitleBarActionClickListener(new SSTitleBar.TitleBarActionListener() {
            @Override
            public void onTitleBarLeftBtnClick() {
                getActivity().finish();
            }

            @Override
            public void onTitleBarRightBtnClick() {

            }
        });
        // This listener is set on mRecyclerView itself, apart from the load-more listener set on
        // mPullToRefreshRecyclerView.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Subtracts the headers so the value is comparable with the adapter item index
                // returned by getRecommendTitlePosition.
                int firstPosition = mRecyclerView.getFirstVisiblePosition() - mRecyclerView.getHeaderViewsCount();
                int recommendPosition = getRecommendTitlePosition();
                // Example: with the title cell at index 3, the title is shown once the first
                // visible item is 3 or later. When there is no title cell, the position is -1 and
                // the title is hidden.
                if (recommendPosition >= 0 && recommendPosition <= firstPosition) {
                    UIUtils.setViewVisibility(mFixedRecommendTitleView, View.VISIBLE);
                } else {
                    UIUtils.setViewVisibility(mFixedRecommendTitleView, View.GONE);
                }
            }
        });
        super.initActions(rootView);
    }

    /**
     * Returns the index of the first RecommendTitleCell by scanning the adapter items in order, or
     * -1 when the adapter is null, empty or holds no title cell.
     */
    private int getRecommendTitlePosition() {
        if (mAdapter == null || CollectionUtils.isEmpty(mAdapter.getItems())) {
            return -1;
        }
        List<Object> items = mAdapter.getItems();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Object object = items.get(i);
            if (object instanceof RecommendTitleCell) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected boolean allowPullToRefresh() {
        // Pull-to-refresh is off, so onFinishLoading never calls onRefreshComplete.
        return false;
    }

    /**
     * 开始加载时的回调
     *
     * @param isRefresh  是否是刷新，针对下拉刷新应该展示进度时使用
     * @param isLoadMore 是否是加载更多，针对上拉加载更多应该展示加载更多的样式使用
     */
    @Override
    public void onStartLoading(boolean isRefresh, boolean isLoadMore) {
        // Skips all UI work once the host is finishing.
        if (isFinishing()) {
            return;
        }
        mFooterView.showLoading();
    }

    /**
     * 加载结束，此时需要展示列表数据
     *
     * @param isRefresh  是否是刷新，针对下拉刷新应该展示进度时使用
     * @param isLoadMore 是否是加载更多，针对上拉加载更多应该展示加载更多的样式使用
     * @param hasMore    是否还有更多的数据，如果有的话，loadMore事件可能还会触发，否则可以认为loadMore结束（没有更多了）
     * @param data       返回的数据
     */
    @Override
    public void onFinishLoading(boolean isRefresh, boolean isLoadMore, boolean hasMore, List data) {
        if (isFinishing()) {
            return;
        }
        mFooterView.hide();
        if (isRefresh && allowPullToRefresh()) {
            mPullToRefreshRecyclerView.onRefreshComplete();
        }
        // The empty state from an earlier failed refresh is cleared once a refresh finishes.
        if (isRefresh && mLoadingFooter != null) {
            mLoadingFooter.hideLoading();
        }
        //在刷新状态下返回空数据列表时不应置位已无更多数据状态
        if (!hasMore && !isLoadMore && (!isRefresh || !CollectionUtils.isEmpty(data))) {
            // Load-more calls never reach this. An initial load with no more pages shows it, and a
            // refresh shows it only when it returned rows.
            mFooterView.showNoMoreData();
        }
        if (!CollectionUtils.isEmpty(data)) {
            // The title cell is inserted only when rows came back, so an empty result shows the
            // fixed cells without a recommend title.
            data.add(0, ((RecommendFriendsPresenter) getPresenter()).getTitleCell());
        }
        // Inserting at 0 after the title puts the fixed cells first; data is modified in place, so
        // the presenter must pass a mutable list.
        data.addAll(0, ((RecommendFriendsPresenter) getPresenter()).getCellItems());
        mAdapter.setItems(data);
    }

    /**
     * 加载出错时的回调
     *
     * @param isRefresh  是否是刷新，针对下拉刷新应该展示进度时使用
     * @param error      错误对象
     * @param isLoadMore 是否是加载更多，针对上拉加载更多应该展示加载更多的样式使用
     */
    @Override
    public void onError(boolean isRefresh, Throwable error, boolean isLoadMore) {
        if (isFinishing()) {
            return;
        }
        // Only a call flagged as both refresh and load-more draws an empty state. A refresh
        // without load-more changes nothing here.
        if (isRefresh) {
            if (isLoadMore && mLoadingFooter != null) {
                String tips = null;
                // Server-provided tips come only from an ApiError. For any other error, tips stays
                // null and the show methods fall back to their defaults.
                if (error instanceof ApiError) {
                    tips = ((ApiError) error).mErrorTips;
                }
                // The choice between the no-data view and the no-network view depends on the
                // connectivity at the time of the error, not on the error type.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    showNoDataView(null, tips);
                } else {
                    showNoNetView(null, tips);
                }
                mFooterView.hide();
            }
        } else {
            // A failed page load keeps the existing items and offers a footer retry that calls
            // stopLoading.
            mFooterView.showMessageRes(R.string.ss_error_network_error, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    ((RecommendFriendsPresenter) getPresenter()).stopLoading();
                    return true;
                }
            });
        }
    }

    @Override
    protected void showNoNetView(Drawable drawable, String tips) {
        // A null drawable or empty tips fall back to the fragment's no-network defaults.
        if (drawable == null) {
            drawable = getNoNetDrawable();
        }
        if (TextUtils.isEmpty(tips)) {
            tips = getNoNetTips();
        }
        // Tapping the empty state makes the list visible again and asks the presenter for a full
        // refresh.
        mLoadingFooter.showEmptyState(drawable, tips, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                UIUtils.setViewVisibility(mPullToRefreshRecyclerView, View.VISIBLE);
                ((RecommendFriendsPresenter) getPresenter()).refreshData();
                return true;
            }
        });
    }

    @Override
    protected void showNoDataView(Drawable drawable, String tips) {
        if (drawable == null) {
            drawable = getNoDataDrawable();
        }
        if (TextUtils.isEmpty(tips)) {
            tips = getNoDataTips();
        }
        // Unlike the no-network state, this state has no tap action, so it offers no retry.
        mLoadingFooter.showEmptyState(drawable, tips, null);
    }

    /**
     * 启动授权界面
     */
    public void startAuth(String platform) {
        // Opens AuthorizeActivity for a result under request code 10005, the code onActivityResult
        // checks; the platform extra is fixed to sina_weibo.
        Intent intent = new Intent(getContext(), AuthorizeActivity.class);
        intent.putExtra("platform", "sina_weibo");
        startActivityForResult(intent, 10005);
    }

    /**
     * 通知Adapter刷新
     */
    @Override
    public void notifyDataSetChanged() {
        // Presenter callbacks may arrive before the adapter exists, so a null adapter is ignored.
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setFixedRecommendTitle(String title){
        // A null or empty title leaves the current text unchanged.
        if (mFixedRecommendTitleView != null && !StringUtils.isEmpty(title)) {
            mFixedRecommendTitleView.setText(title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 授权成功后记录同步联系人好友的设置
        if (requestCode == 10005 && resultCode == Activity.RESULT_OK) {
            // Only runs for request code 10005 with RESULT_OK. The preference is written before
            // the presenter opens the friend list.
            AppPreferences.getInstance().putBoolean("sync_contacts_friend", true);
            ((RecommendFriendsPresenter) getPresenter()).openWeiboFriendList();
        }
        // Super runs for every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
