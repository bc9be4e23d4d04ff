/*
 * Shows the list of reposts as a tab of the detail screen, backed by a RepostListPresenter.
 * initData builds the request parameters from the post id, type and optional API parameter. Each
 * finished load sends the presenter's count to detailFragment. An empty first page shows an empty
 * state that opens sharing, and a failed later page shows a footer message. insertRepost puts a
 * new repost at the top of both the presenter's items and the adapter's list.
 */
package com.ss.android.wenda.dynamicdetail.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.repost.Repost;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.presenter.RepostListPresenter;
import com.ss.android.wenda.dynamicdetail.view.item.DynamicForwardAdapter;

import java.util.List;

/**
 * 动态详情页的转发列表
 */

public class ForwardListFragment extends BaseDynamicTabFragment {

    @Override
    @NonNull
    protected ListPresenter newPresenter(Context context, DynamicDetailListener view) {
        // Delegates to the hook, so RepostListPresenter casts below hold.
        return createForwardPresenter(context, view);
    }

    /**
     * Subclasses can return their own RepostListPresenter subtype here.
     */
    @NonNull
    protected RepostListPresenter createForwardPresenter(Context context, DynamicDetailListener view) {
        return new RepostListPresenter(context, view);
    }

    @Override
    protected void initData() {
        // Runs after the base setup, so getPresenter() already returns the presenter built by
        // newPresenter.
        super.initData();
        ParamsMap params = new ParamsMap();
        params.put("id", dongtaiId);
        // The numeric type is sent as text; type 2 becomes "type"="2".
        params.put("type", String.valueOf(dongtaiType));
        // api_param is sent only when it is non-empty.
        if (!TextUtils.isEmpty(apiParam)) {
            params.put("api_param", apiParam);
        }
        ((RepostListPresenter) getPresenter()).setParams(params);
    }

    @Override
    public void onFinishLoading(boolean firstPage, boolean hasMoreData, boolean success, List data) {
        super.onFinishLoading(firstPage, hasMoreData, success, data);
        if (detailFragment != null) {
            // Runs after every load, whether it succeeded or not, so the forward count follows the
            // presenter.
            detailFragment.updateForwardCount(((RepostListPresenter) getPresenter()).getCount());
        }
        if (firstPage && CollectionUtils.isEmpty(data)){
            // The empty state's click calls onShareClicked(false) on the host, so the user can
            // create the first repost from there.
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
            footerView.showMessage(getString(R.string.all_forward_toast), R.color.c3, R.dimen.small_text_size_12, null);
        }
    }

    /**
     * Null input is ignored. Otherwise it hides the empty state and adds the repost at index 0 of
     * both the presenter and the adapter list. The view refreshes only when the adapter list is
     * present.
     */
    public void insertRepost(Repost repost) {
        if (repost == null) {
            return;
        }
        hideErrorView();
        //更新持有的数据
        ((RepostListPresenter) getPresenter()).addItem(0, repost);
        //刷新UI
        List data = adapter.getItems();
        if (data != null) {
            data.add(0, new DynamicForwardAdapter(repost, this));
            adapter.notifyDataSetChanged();
        }
    }
}
