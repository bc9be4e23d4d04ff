/*
 * Shows the list of users who liked a post as a tab of the detail screen, backed by a
 * DiggListPresenter created in newPresenter. initViews passes the post id and API parameter to the
 * presenter, then adds a spacer header and a hidden footer that shows the anonymous like count.
 * After each page load, onFinishLoading sends the counts to the parent DynamicDetailFragment and
 * picks between the anonymous footer and the empty state. onLoginStateChanged and insertUserDigg
 * keep the presenter's items and the adapter's list in step at index 0, so both must be edited
 * together.
 */
package com.ss.android.wenda.dynamicdetail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.SpipeData;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.ui.util.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.adapter.DiggItemModel;
import com.ss.android.wenda.dynamicdetail.presenter.DiggListPresenter;

import java.util.Iterator;
import java.util.List;

/**
 * 动态详情页的点赞列表页
 */

public class DiggListFragment extends BaseDynamicTabFragment {

    /**
     * Footer label for the anonymous like count; it starts GONE and is shown only by
     * onFinishLoading or onLoginStateChanged.
     */
    private TextView anonymousDiggView;

    @Override
    @NonNull
    protected ListPresenter newPresenter(Context context, DynamicDetailListener view) {
        // Goes through the overridable hook, so every later cast of getPresenter() to
        // DiggListPresenter holds.
        return createDiggPresenter(context, view);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        ((DiggListPresenter) getPresenter()).setParams(dongtaiId, apiParam);

        //添加header
        Space space = new Space(getContext());
        // A 10dp blank header; at density 3, dip2Px gives 30 pixels.
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.dip2Px(getContext(), 10)));
        recyclerView.addHeaderView(space);

        //添加footer匿名点赞
        anonymousDiggView = (TextView) ViewInflater.inflate(recyclerView, R.layout.dynamic_anonymous_digg_tv);
        // Hidden until a load or a login change reports anonymous likes.
        UIUtils.setViewVisibility(anonymousDiggView, View.GONE);
        recyclerView.addFooterView(anonymousDiggView);
    }

    @NonNull
    protected DiggListPresenter createDiggPresenter(Context context, DynamicDetailListener view) {
        return new DiggListPresenter(context, view);
    }

    @Override
    public void onFinishLoading(boolean firstPage, boolean hasMoreData, boolean success, List data) {
        // The base class handles the page first; the code below only adjusts counts, the footer
        // and the empty state.
        super.onFinishLoading(firstPage, hasMoreData, success, data);
        if (getParentFragment() != null && getParentFragment() instanceof DynamicDetailFragment) {
            DynamicDetailFragment fragment = (DynamicDetailFragment) getParentFragment();
            // The parent gets both the logged-in like count and the total from the presenter after
            // every load, including failed ones.
            fragment.updateDiggCount(((DiggListPresenter) getPresenter()).getUserDiggCount(), ((DiggListPresenter) getPresenter()).getTotalCount());
        }
        // Anonymous likes take priority: even an empty first page hides the error view and shows
        // the footer instead of the empty state.
        if (detailFragment != null && detailFragment.getAnonymousDiggCount() > 0) {
            hideErrorView();
            UIUtils.setViewVisibility(anonymousDiggView, View.VISIBLE);
            anonymousDiggView.setText(getResources().getString(R.string.dynamic_anonymous_digg_count, ViewUtils.getDisplayCount(detailFragment.getAnonymousDiggCount())));
        } else if (firstPage && CollectionUtils.isEmpty(data)){
            showErrorView(R.string.dynamic_tab_digg_no_data, null);
            UIUtils.setViewVisibility(anonymousDiggView, View.GONE);
        } else if (!success) {
            hideErrorView();
            UIUtils.setViewVisibility(anonymousDiggView, View.GONE);
        }
    }

    /**
     * Returns early before the presenter and adapter exist. The true branch adds a row or shows
     * the anonymous footer. The false branch removes the current user's row or updates the footer,
     * and shows the empty state when both counts from detailFragment are zero or less.
     */
    public void onLoginStateChanged(boolean isLogin) {
        if (getPresenter() == null || adapter == null) {
            return;
        }
        SpipeData instance = SpipeData.getInstance();
        if (isLogin) {
            if (instance.isLoggedIn()) {
                // 把当前用户插入列表第一个位置
                User me = new User(String.valueOf(instance.getUserId()));
                me.uname = instance.getUserName();
                me.avatar_url = instance.getAvatarUrl();
                me.user_schema = "sslocal://profile?uid=" + instance.getUserId();
                ((DiggListPresenter) getPresenter()).addItem(0, me);
                List data = adapter.getItems();
                if (data != null) {
                    // The adapter list is edited by hand next to the presenter; a new list needs
                    // notifyDataSetChanged to show.
                    data.add(0, new DiggItemModel(me, this));
                    adapter.notifyDataSetChanged();
                }
            } else {
                UIUtils.setViewVisibility(anonymousDiggView, View.VISIBLE);
                // Uses detailFragment's anonymous count as is, with no check that it is above
                // zero.
                anonymousDiggView.setText(getResources().getString(R.string.dynamic_anonymous_digg_count, ViewUtils.getDisplayCount(detailFragment.getAnonymousDiggCount())));
            }
            hideErrorView();
        } else {
            // Both counts are read before any change, and the empty-state test below uses these
            // values.
            int user_count = detailFragment.getUserDiggCount();
            int anonymous_count = detailFragment.getAnonymousDiggCount();
            if (instance.isLoggedIn()) {
                removeUserDigg(instance);
            } else if (anonymous_count > 0) {
                UIUtils.setViewVisibility(anonymousDiggView, View.VISIBLE);
                anonymousDiggView.setText(getResources().getString(R.string.dynamic_anonymous_digg_count, ViewUtils.getDisplayCount(anonymous_count)));
            } else {
                UIUtils.setViewVisibility(anonymousDiggView, View.GONE);
            }
            if (user_count <= 0 && anonymous_count <= 0) {
                showErrorView(R.string.dynamic_tab_digg_no_data, null);
            }
        }
    }

    /**
     * Expects index 0 in both the presenter and the adapter list to already hold an entry, which
     * it swaps for the given user. With an empty adapter list, data.remove(0) throws
     * IndexOutOfBoundsException. No refresh is requested here.
     */
    public void insertUserDigg(User user) {
        ((DiggListPresenter) getPresenter()).removeItem(0);
        ((DiggListPresenter) getPresenter()).addItem(0, user);

        List data = adapter.getItems();
        if (data != null) {
            data.remove(0);
            //插入自己点赞的数据
            data.add(0, new DiggItemModel(user, this));
        }
    }

    /**
     * Changes only the adapter list. It removes the first DiggItemModel matching the current user,
     * refreshes once and stops.
     */
    private void removeUserDigg(SpipeData instance) {
        List data = adapter.getItems();
        // A null or empty list leaves nothing to remove.
        if (CollectionUtils.isEmpty(data)) {
            return;
        }
        // The iterator's remove is used so the list can shrink during the loop without a
        // ConcurrentModificationException.
        Iterator iterable = data.iterator();
        while (iterable.hasNext()) {
            AdapterItem cell = (AdapterItem) iterable.next();
            if (cell instanceof DiggItemModel) {
                // The numeric account id is turned into a string so it matches the item's string
                // id.
                if (TextUtils.equals(((DiggItemModel) cell).getUserId(), String.valueOf(instance.getUserId()))) {
                    iterable.remove();
                    adapter.notifyDataSetChanged();
                    break;
                }

            }
        }
    }
}
