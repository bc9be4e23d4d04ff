package com.ss.android.wenda.dynamicdetail.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.list.presenter.BaseListPresenter;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.repost.Repost;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.dynamicdetail.DynamicListView;
import com.ss.android.wenda.dynamicdetail.presenter.ForwardListPresenter;
import com.ss.android.wenda.dynamicdetail.view.item.RepostItem;

import java.util.List;

/**
 * 动态详情页的转发列表
 */

public class ForwardListFragment extends DynamicTabListFragment {

    @Override
    @NonNull
    protected BaseListPresenter newPresenter(Context context, DynamicListView view) {
        // Delegates to the hook, so ForwardListPresenter casts below hold.
        return createForwardPresenter(context, view);
    }

    @NonNull
    protected ForwardListPresenter createForwardPresenter(Context context, DynamicListView view) {
        return new ForwardListPresenter(context, view);
    }

    @Override
    protected void initData() {
        super.initData();
        // type is sent as a string, and api_param only when non-empty.
        ParamsMap params = new ParamsMap();
        params.put("id", dongtaiId);
        params.put("type", String.valueOf(dongtaiType));
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        ((ForwardListPresenter) getPresenter()).setRequestParams(params);
    }

    @Override
    public void onFinishLoading(boolean firstPage, boolean hasMoreData, boolean success, List data) {
        super.onFinishLoading(firstPage, hasMoreData, success, data);
        if (detailFragment != null) {
            // The forward count is pushed after every load, failed ones too.
            detailFragment.updateForwardCount(((ForwardListPresenter) getPresenter()).getTotalCount());
        }
        if (firstPage && CollectionUtils.isEmpty(data)){
            // Empty first page: tapping the empty state opens sharing through the detail fragment.
            showErrorView(R.string.dynamic_tab_forward_no_data, new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (detailFragment != null) {
                        detailFragment.onShareClicked(false);
                    }
                }
            });
        } else if (!success) {
            //loadmore失败
            footerView.showText(getString(R.string.all_forward_toast), R.color.c3, R.dimen.small_text_size_12, null);
        }
    }

    /**
     * A null repost is ignored. Otherwise the empty state is hidden, and the presenter and adapter
     * both get the repost at index 0.
     */
    public void insertRepost(Repost repost) {
        if (repost == null) {
            return;
        }
        hideErrorView();
        //更新持有的数据
        ((ForwardListPresenter) getPresenter()).addItem(0, repost);
        //刷新UI
        List data = adapter.getItems();
        if (data != null) {
            data.add(0, new RepostItem(repost, this));
            adapter.notifyDataSetChanged();
        }
    }
}
