/*
 * Base fragment for social lists: it inflates a layout, wires up the pull-to-refresh list and the
 * loading view, registers for account changes, and turns list-change callbacks into UI states.
 * onActivityCreated runs initData before initViews, so app data is bound and the account listener
 * is registered before views are looked up and setupScrollListener runs. Subclasses supply the
 * data count, the loading flag (through hasMoreData), the adapter refresh and the meaning of each
 * showState value. The protected flags are shared with subclasses: a subclass sets isRequesting
 * when it starts a page load, and onListChanged clears it.
 */
package com.ss.android.wenda.mine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ss.android.account.SpipeData;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.account.request.ListManager;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.wenda.widget2.LoadingView;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.wenda.R;

/**
 * @Description :社交列表Fragment基类
 * 包含数据的加载、菊花图的显示等封装
 * 子类实现规范：
 * 0）子类仅需要实现和定义各自列表状态和业务逻辑
 * 1）子类可override getLayoutId()，给自定义布局提供支持
 * 2）子类需实现BaseAppData数据
 */
public abstract class BaseSocialListFragment extends AbsFragment implements
        ListManager.ListChangeListener, AccountRefreshListener {

    protected Context context;
    protected View rootView;
    protected AppData appData;
    protected SpipeData accountManager;
    protected PullToRefreshListView refreshListView;
    protected ListView listView;
    protected LoadingView loadingView;
    protected View normalView;

    protected boolean isLoaded = false;
    protected boolean isRefreshing = false;
    /**
     * Read only by the logout branch of onListChanged; nothing in this class sets it, so it stays
     * false unless a subclass changes it.
     */
    protected boolean isLoggedOut = false;
    /**
     * Guards against overlapping page loads. Once the error and view checks pass, every path
     * through onListChanged resets it to false.
     */
    protected boolean isRequesting = false;
    protected boolean isPaused = false;
    protected boolean isFirstResume = true; // should refresh adapter when first onResume
    /**
     * While true, every onResume replays onListChanged with action 0 when logged in and 105 when
     * logged out.
     */
    protected boolean shouldRefreshOnResume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root's layout_* attributes are not
        // resolved against a container. The view is kept in rootView for initViews.
        rootView = inflater.inflate(getLayoutId(), null);
        return rootView;
    }

    /**
     * An overriding layout must still contain social_list_normal, a PullToRefreshListView with id
     * social_list_list and a LoadingView with id loading, because initViews casts to those types.
     */
    protected int getLayoutId() {
        return R.layout.social_list_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first, because initViews calls setupScrollListener, which subclasses
        // may use together with the bound data.
        initData();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefreshOnResume) {
            // hasMoreData() is passed as the error argument, so while data is loading the replayed
            // callback returns at once without touching the UI.
            if (SpipeData.getInstance().isLoggedIn()) {
                onListChanged(hasMoreData(), true, 0);
            } else {
                onListChanged(hasMoreData(), true, 105);
            }
        }

        // The adapter is filled once on the first resume; after that only dataCountChanged
        // callbacks refresh it.
        if (isFirstResume) {
            refreshAdapter();
            isFirstResume = false;
        }
    }

    @Override
    public void onAccountRefresh(boolean isLogin, int type) {
        // isLogin and type are ignored; any account change reloads the data, but only while the
        // view is still valid.
        if (!isViewValid()) {
            return;
        }
        refreshData();
    }

    /**
     * init data , bind listeners, etc
     */
    private void initData() {
        context = getActivity();
        appData = AppData.getInstance();
        accountManager = SpipeData.getInstance();
        SpipeData.getInstance().addAccountRefreshListener(this);
        bindAppData(this.appData);

        // This starts as the subclass's loading state, so a load already running blocks
        // scroll-triggered paging until onListChanged arrives.
        isRequesting = hasMoreData();
    }

    private void initViews() {
        normalView = rootView.findViewById(R.id.social_list_normal);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.social_list_list);
        listView = refreshListView.getRefreshableView();
        loadingView = (LoadingView) rootView.findViewById(R.id.loading);
        setupScrollListener();
    }

    /**
     * 根据当前界面状态，显示不同的UI
     */
    protected abstract void showState(int listState);

    @Override
    public void onListChanged(boolean error, boolean dataCountChanged, int action) {
        // Errors and dead views return before isRequesting is cleared or a pull-to-refresh spinner
        // is stopped.
        if (error || !isViewValid()) {
            return;
        }
        if (isRefreshing) {
            refreshListView.onRefreshComplete();
            isRefreshing = false;
        }

        if (dataCountChanged) {
            refreshAdapter();
        }
        switch (action) {
            case 12:
                // Action 12 with existing items breaks out and falls through to the normal
                // hide-loading path, so the list stays visible.
                if (getDataCount() == 0) {
                    showState(2); // no network state
                    ToastUtils.showToast(context, R.string.social_toast_no_network);
                    isRequesting = false;
                    return;
                }
                break;
            case 14:
            case 15:
                showState(4); // failed action state
                ToastUtils.showToast(context, R.string.social_toast_fail_action);
                isRequesting = false;
                return;
            case 18:
                showState(4); // failed action state
                ToastUtils.showToast(context, R.string.social_toast_fail_action);
                isRequesting = false;
                return;
            // When this condition fails, control leaves the switch and reaches the empty or
            // hide-loading logic below.
            case 105: // account logout
                if (isLoggedOut && shouldRefreshOnResume) {
                    isRequesting = false;
                    return;
                }
        }

        // Example: 0 items with isEmptyAllowed() true shows state 1. With 0 items and an override
        // returning false, only the loading view is hidden.
        if (getDataCount() == 0 && isEmptyAllowed()) { // get empty data
            showState(1); // empty list state
        } else {
            loadingView.hideLoading();
        }
        isRequesting = false;
    }

    /**** following methods to be implement or override*****/

    /**
     * refresh adapter
     */
    public abstract void refreshAdapter();

    /**
     * bind Appdata
     */
    public abstract void bindAppData(BaseAppData data);

    /**
     * listView bindlisten for lazy load.
     */
    public abstract void setupScrollListener();

    public abstract boolean hasMoreData();

    public abstract int getDataCount();

    /**
     * whether need show empty state, when empty data
     */
    protected boolean isEmptyAllowed() {
        return true;
    }

    /**
     * method to call load data.
     */
    public abstract void refreshData();

}
