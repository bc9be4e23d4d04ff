/*
 * View side of the list presenter: it receives load start, finish and error callbacks, data-range
 * and refresh signals, and item decoration changes.
 */
package com.ss.android.article.wenda.list.presenter;

import android.support.v7.widget.RecyclerView;

import com.bytedance.frameworks.base.mvp.MvpView;

import java.util.List;

public interface ListMvpView extends MvpView {

    void onStartLoading(boolean isPull, boolean isLocalData);

    /**
     * datas holds the adapter items the presenter built from the page model's items.
     */
    void onFinishLoading(boolean isPull, boolean isLocalData, boolean isHasMore, List datas);

    void onError(boolean isPull, Throwable ex, boolean isEmpty);

    void refresh(int action);

    void onDataChanged(int first, int last);
    /**
     * 设置状态为隐藏所有
     */
    public void setRecyclerViewVisible();

    void removeItemDecoration(RecyclerView.ItemDecoration itemDecoration);

    void addItemDecoration(RecyclerView.ItemDecoration itemDecoration, int position);


}
