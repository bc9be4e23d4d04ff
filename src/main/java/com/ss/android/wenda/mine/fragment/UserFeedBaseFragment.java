/*
 * Base for a user's mixed feed list on a RecyclerView. It reads the profile user id and extra API
 * and tracking strings from the arguments, and builds request parameters from them for the
 * presenter. It styles the list with a divider and no overscroll, disables pull-to-refresh, and
 * acts as the feed tracking and scroll provider. Most impression hooks here are empty or return
 * null. onItemVisible removes the cell whose cell_id equals the given group id from both the
 * adapter and the presenter, so their lists stay aligned by position.
 */
package com.ss.android.wenda.mine.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.base.feature.app.impression.CachedImpressionManager;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.wenda.feed.list.AbstractFeedListFragment;
import com.ss.android.article.wenda.feed.list.FeedTrackable;
import com.ss.android.article.wenda.feed.view.FeedCellItem;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.editor.ScrollHelper;
import com.ss.android.wenda.list.ui.DividerDecoration;
import com.ss.android.wenda.mine.presenter.MineFeedPresenter;

import java.util.HashSet;
import java.util.List;

/**
 * 用户feed混排列表的基类
 *
 * @param <P> 列表的presenter
 */
public abstract class UserFeedBaseFragment<P extends MineFeedPresenter> extends AbstractFeedListFragment<P> implements FeedTrackable, ScrollHelper.ScrollableViewProvider{

    /**
     * BasePageListFragment extends the raw AbsFragment2, so the presenter is re-typed here for the
     * subclasses.
     */
    @Override
    @SuppressWarnings("unchecked")
    public P getPresenter() {
        return (P) super.getPresenter();
    }
    /**
     * Stays 0 when the fragment has no arguments.
     */
    protected long uid;
    protected String apiParam;//api参数
    protected String gdExtJson;//gd埋点ext

    @Override
    protected void initData() {
        super.initData();
        // This first read is repeated inside the bundle branch below with the same result.
        if (getArguments() != null)
            uid = getArguments().getLong("uid");
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = getArguments().getLong("uid");
            // Missing keys become "" rather than null; without arguments, apiParam and gdExtJson
            // stay null.
            apiParam = bundle.getString("api_param", "");
            gdExtJson = bundle.getString("gd_ext_json", "");
        }
    }

    @Override
    protected ParamsMap initRequestParams() {
        ParamsMap params = new ParamsMap();

        // For uid 12345 and api_param "x", the map holds other_uid "12345", api_param "x" and
        // count "10".
        params.put("other_uid", String.valueOf(uid));
        params.put("api_param", apiParam);
        params.put("count", String.valueOf(10));

        return params;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.feed_list_fragment;
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        // Change animations are turned off, so a changed item is rebound in place instead of
        // cross-fading.
        if (this.mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) this.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        DividerDecoration divider = new DividerDecoration();
        divider.setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.list_item_decoration));
        // Dividers follow the last item but do not precede the first.
        divider.setHeaderDividerEnabled(false);
        divider.setFooterDividerEnabled(true);
        mRecyclerView.addItemDecoration(divider);

        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLoadingView.setEmptyViewTopMargin(getResources().getDimensionPixelOffset(R.dimen.padding40));
    }

    @Override
    protected boolean needRefreshItemDecoration() {
        return true;
    }

    @Override
    protected boolean allowPullToRefresh() {
        return false;
    }

    @Override
    public void onStartLoading(boolean isLoadMore, boolean isDataEmpty) {
        // Only a fresh load, not a load-more, hides the footer.
        if (!isLoadMore && mFooterView != null)
            mFooterView.hide();
    }

    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }

    @Override
    public boolean isImpressionEnabled() {return true;}

    @Override
    public CachedImpressionManager getItemImpressionHelper() {return null;}

    @Override
    public void onItemImpression(int i, View view, String s) {}

    @Override
    public ImpressionCallback getListImpressionHelper() {return null;}

    @Override
    public ImpressionCallback getFeedImpressionHelper() {return null;}

    @Override
    public void onImpressionsChanged(HashSet<String> hashSet, int i) {}

    @Override
    public String getSubKey() {
        // The sub key is the profile uid as a decimal string.
        return String.valueOf(uid);
    }

    @Override
    public int getVisibleCount() {
        // Counts every item in the adapter, not just the rows currently on screen.
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    @Override
    public IVideoControllerContext getVideoControllerContext() {
        return null;
    }

    @Override
    public void onItemVisible(long groupId) {
        List<FeedCellItem> cellItems = mAdapter.getItems();
        if (CollectionUtils.isEmpty(cellItems))
            return;

        int position = -1;
        FeedCellItem feedCellItem;
        // Linear search for the first non-null cell with data whose cell_id equals groupId; if no
        // cell matches, position stays -1 and nothing changes.
        for (int i = 0, size = cellItems.size(); i < size; i++) {
            feedCellItem = cellItems.get(i);

            if (null != feedCellItem && feedCellItem.data != null && feedCellItem.data.cell_id == groupId) {
                position = i;
                break;
            }
        }

        if (position == -1)
            return;

        // 同时更新adapter和presenter中该位置的数据
        if (mAdapter != null && mRecyclerView != null && !isFinishing()) {
            mAdapter.removeItem(position);
            getPresenter().removeItem(position);
        } else {
            return;
        }
    }

    @Override
    public void onScrollIdle() {
    }
}
