/*
 * Presenter that owns a PageList page model and forwards the model's load events to a ListMvpView.
 * onCreate builds the model through createPageModel and registers as its listener, and onDestroy
 * unregisters, so the other methods expect to run between the two. User actions such as refresh,
 * loading more, adding or removing items, and setting params reach the model only once it exists,
 * and view callbacks are skipped when no view is attached. When a load finishes, the model's
 * copied items are turned into adapter items by createItems before they reach the view.
 */
package com.ss.android.article.wenda.list.presenter;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.page.PageListListener;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.List;

/**
 * mvp list
 */
public abstract class ListPresenter<MVPVIEW extends ListMvpView, PAGE, MODEL>
        extends AbsMvpPresenter<MVPVIEW>
        implements PageListListener {

    /**
     * Null until onCreate; methods such as refreshData and setParams check for that and do nothing
     * before it.
     */
    protected PageList<PAGE, MODEL> pageModel;

    public ListPresenter(Context context) {
        super(context);
    }

    /**
     * create the page model and listen to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        pageModel = createPageModel();
        pageModel.addListener(this);
    }

    public PageList<PAGE, MODEL> getPageModel() {
        return pageModel;
    }

    public boolean hasMore() {
        if (pageModel != null) {
            return pageModel.hasMore();
        }
        return false;
    }

    public void refreshData() {
        if (pageModel != null) {
            // The view is updated first, and only if one is attached; the model load runs either
            // way.
            if (hasMvpView()) {
                getMvpView().setRecyclerViewVisible();
            }
            pageModel.markDirtyAndLoad(true);
        }
    }

    protected boolean isLoadMoreEnabled() {
        return false;
    }

    public void loadMore() {
        if (pageModel != null) {
            if (hasMvpView()) {
                getMvpView().setRecyclerViewVisible();
            }
            pageModel.forceRefresh();
        }
    }

    public void stopLoading() {
        if (pageModel != null) {
            pageModel.refresh();
        }
    }

    public void removeItem(int position) {
        if (pageModel != null) {
            pageModel.removeItem(position);
        }
    }

    public void addItem(int position, MODEL model) {
        if (pageModel != null) {
            pageModel.addItem(position, model);
        }
    }

    public void removeRange(int position, int len) {
        if (pageModel != null) {
            pageModel.removeRange(position, len);
        }
    }

    public boolean isDataEmpty() {
        return pageModel != null && pageModel.isRequesting();
    }

    protected abstract PageList<PAGE, MODEL> createPageModel();

    /**
     * create @link(AdapterItem) objects from the loaded data
     */
    protected abstract List<AdapterItem> createItems(boolean hasHeader, List<MODEL> data);

    /**
     * Null params are ignored, so the model keeps its current params.
     */
    public void setParams(ParamsMap params) {
        if (pageModel != null && params != null) {
            pageModel.setParams(params);
        }
    }

    @Override
    public void onLoadStarted(boolean isPullRefresh, boolean isPlaceHolder) {
        if (hasMvpView()) {
            getMvpView().onStartLoading(isPullRefresh, isPlaceHolder);
        }
    }

    @Override
    public void onLoadFinished(boolean hasHeader, boolean isPlaceholder) {
        if (hasMvpView()) {
            getMvpView().onFinishLoading(hasHeader, isPlaceholder, pageModel.hasMore(),
                    createItems(hasHeader, pageModel.copyItems()));
        }
    }

    @Override
    public void onLoadFailed(boolean isPullRefresh, Throwable t) {
        if (hasMvpView()) {
            getMvpView().onError(isPullRefresh, t, pageModel.isListEmpty());
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        pageModel.removeListener(this);
    }

}
