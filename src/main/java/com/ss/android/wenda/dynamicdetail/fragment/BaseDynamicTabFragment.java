/*
 * Base fragment for each tab of the dynamic detail page. It wires a RecyclerView with a
 * SimpleListAdapter and a footer, reads the dynamic's id, type and request params from the
 * arguments, and acts as the list view that its presenter reports to through onStartLoading,
 * onFinishLoading and onError. setContainer must come before onCreate so that detailFragment is
 * known. bindViews must run before initData and initViews, which use recyclerView, and footerView
 * must exist before any load callback uses it. Whenever the tab is visible to the user, it also
 * hands its list to the header pager as the current scrollable container.
 */
package com.ss.android.wenda.dynamicdetail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.article.wenda.widget2.FooterView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.ui.util.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.editor.ScrollHelper;

import java.util.List;

public abstract class BaseDynamicTabFragment<P extends ListPresenter> extends AbsFragment2 implements ListMvpView, DynamicDetailListener, ScrollHelper.ScrollableViewProvider {
    /**
     * Source of the parent DynamicDetailFragment. It is read only in onCreate, so it must be set
     * before then.
     */
    protected DynamicDetailFragmentProvider container;
    protected ExtendRecyclerView recyclerView;
    protected SimpleListAdapter adapter;
    protected FooterView footerView;
    protected TextView errorView;
    protected String dongtaiId;
    protected int dongtaiType;
    protected String apiParam;

    protected String gdExtJson;
    /**
     * Parent page that owns the comment counts, the header pager and the comment writer. It may
     * stay null, and each use in these fragments checks for that.
     */
    protected DynamicDetailFragment detailFragment;

    /**
     * Last value passed to setUserVisibleHint, kept so that initViews can register this tab with
     * the header pager if the tab became visible before its views existed.
     */
    protected boolean userVisible = false;

    @NonNull
    @Override
    protected MvpPresenter createPresenter(Context context) {
        // Delegates to newPresenter so that subclasses supply a presenter of type P, built with
        // this fragment as its DynamicDetailListener.
        return newPresenter(context);
    }

    public void setContainer(DynamicDetailFragmentProvider container) {
        this.container = container;
    }

    @NonNull
    protected P newPresenter(Context context) {
        return newPresenter(context, this);
    }

    @NonNull
    abstract protected P newPresenter(Context context, DynamicDetailListener callback);

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.base_dynamic_tab_fragment;
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = (ExtendRecyclerView) view.findViewById(R.id.recycler_view);
        errorView = (TextView) view.findViewById(R.id.error_view);
    }

    @Override
    protected void initData() {
        // The adapter is created here, so it is null until initData runs. setHasFixedSize tells
        // RecyclerView that its own size does not depend on adapter content.
        adapter = new SimpleListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        Bundle extra = getArguments();
        if (extra != null) {
            // Missing keys fall back to empty strings and type 0; with no arguments at all, the
            // fields stay null and 0.
            dongtaiId = extra.getString("dongtai_id","");
            dongtaiType = extra.getInt("dongtai_type");
            apiParam = extra.getString("api_param","");
            gdExtJson = extra.getString("gd_ext_json","");
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        footerView = (FooterView) ViewInflater.inflate(recyclerView, R.layout.footer_view_layout);
        footerView.setBackgroundColor(getResources().getColor(R.color.c6));
        footerView.hide();
        recyclerView.addFooterView(footerView);
        hideErrorView();
        // If the tab became visible earlier, getScrollableView would then have returned a null
        // recyclerView, so registration is repeated here once the views exist.
        if(userVisible && detailFragment != null && detailFragment.getHeaderViewPager() != null) {
            detailFragment.getHeaderViewPager().setCurrentScrollableContainer(this);
        }
    }

    @Override
    protected void initActions(View view) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts when scrolling stops within 3 rows of the end, more pages exist and the
                // list already has data. For example, with 20 items, a last visible index of 17
                // gives 17 + 3 >= 20. When offline, the footer shows a network error whose
                // callback calls stopLoading.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 3 >= recyclerView.getLayoutManager().getItemCount()) {
                    if (((ListPresenter) getPresenter()).hasMore() && adapter.getItemCount() > 0) {//页面还有加载更多，并且当前列表有数据存在
                        if (!NetworkUtils.isNetworkAvailable(getContext())) {
                            footerView.showMessageRes(R.string.ss_error_network_error, new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    ((ListPresenter) getPresenter()).stopLoading();
                                    return true;
                                }
                            });
                        } else {
                            ((ListPresenter) getPresenter()).stopLoading();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if(layoutManager instanceof LinearLayoutManager){
                    // lastVisibleItem is updated only for linear managers. Header views are
                    // subtracted so that it counts from the first list row; for example, position
                    // 5 with one header becomes 4.
                    lastVisibleItem = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
                }
                if(recyclerView instanceof ExtendRecyclerView){
                    lastVisibleItem -= ((ExtendRecyclerView)recyclerView).getHeaderViewsCount();
                }
                // Shows the loading footer as the end of the list comes into range while more
                // pages exist.
                if (((ListPresenter) getPresenter()).hasMore() && lastVisibleItem + 3 >= recyclerView.getLayoutManager().getItemCount()) {
                    footerView.showLoading();
                }
            }
        });
        // The first load is requested through refresh, after the scroll listener is in place.
        refresh(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // detailFragment is fetched before super.onCreate runs.
        if(container != null) {
            detailFragment = container.getDynamicDetailFragment();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStartLoading(boolean isRefresh, boolean isFromCache) {
        // Load callbacks can arrive after the fragment is finishing or its views are gone; these
        // early returns keep them from touching views.
        if (isFinishing() || !isViewValid()) {
            return;
        }
        // Only a page load shows the footer spinner; a refresh just clears any error view.
        if (!isRefresh) {
            footerView.showLoading();
        }
        hideErrorView();
    }

    @Override
    public void onFinishLoading(boolean isRefresh, boolean isFromCache, boolean hasMore, List data) {
        if (isFinishing() || !isViewValid()) {
            return;
        }
        footerView.hide();
        // The adapter's items are replaced wholesale with the data list passed in.
        adapter.setItems(data);
    }

    @Override
    public void onError(boolean isRefresh, Throwable t, boolean notData) {
        if (isFinishing() || !isViewValid()) {
            return;
        }

        // A failed refresh shows the retry view only when notData is true. A failed page load
        // instead shows a network error in the footer, whose callback calls stopLoading.
        if (isRefresh) {
            if (notData) {
                footerView.hide();
                showRetry();
            }
        } else {
            footerView.showMessageRes(R.string.ss_error_network_error, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    ((ListPresenter) getPresenter()).stopLoading();
                    return true;
                }
            });//上拉加载更多出错不应该直接显示加载失败
        }
    }

    protected void showRetry() {
        // Tapping the retry view asks the presenter to load again through loadMore.
        showErrorView(R.string.network_error_text, new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                ((ListPresenter) getPresenter()).loadMore();
            }
        });
    }

    protected void showErrorView(int hint, View.OnClickListener listener) {
        // Each call replaces the view's click listener; hideErrorView clears it, so a hidden view
        // keeps no stale action.
        UIUtils.setViewVisibility(errorView, View.VISIBLE);
        errorView.setText(hint);
        errorView.setOnClickListener(listener);
    }

    protected void hideErrorView() {
        UIUtils.setViewVisibility(errorView, View.GONE);
        if (errorView != null) {
            errorView.setOnClickListener(null);
        }

    }

    @Override
    public void onDataChanged(int startPosition, int itemCount) {
        // Forwards the presenter's change ranges straight to the adapter.
        adapter.notifyItemRangeChanged(startPosition, itemCount);
    }

    @Override
    public void setRecyclerViewVisible() {
        UIUtils.setViewVisibility(recyclerView,View.VISIBLE);
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration, int index) {
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void removeItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        recyclerView.removeItemDecoration(itemDecoration);
    }

    @Override
    public void refresh(int mode) {
        ((ListPresenter) getPresenter()).loadMore();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every visibility change is recorded, but only becoming visible claims the header pager's
        // scroll container, so the pager follows the tab being shown.
        userVisible = isVisibleToUser;
        if(userVisible && detailFragment != null && detailFragment.getHeaderViewPager() != null){
            detailFragment.getHeaderViewPager().setCurrentScrollableContainer(this);
        }
    }

    @Override
    public void setComment(Comment comment) {

    }

    @Override
    public void setGroupId(String id) {

    }

    /**
     * Together with getGroupId, this exposes the stored argument values to DynamicDetailListener
     * callers: apiParam here, and gdExtJson there.
     */
    @Override
    public String getCommentId() {
        return apiParam;
    }

    @Override
    public String getGroupId() {
        return gdExtJson;
    }

    @Override
    public User getUser() {
        if(detailFragment != null){
            return detailFragment.getDynamicUser();
        }
        return null;
    }

    @Override
    public String getTopicId() {
        return dongtaiId;
    }

    /**
     * Gives ScrollHelper the recycler view, which is null until bindViews has run.
     */
    @Override
    public View getScrollableView() {
        return recyclerView;
    }
}
