/*
 * Lists the users who digged a comment, with a footer line showing how many anonymous diggs there
 * were. A CommentListPresenter loads the pages, while updateFooter and updateDiggState let the
 * host change the list and the anonymous count without a reload. Scroll position is posted on the
 * bus as event type 1 so a container can tell when the list is at its top.
 */
package com.ss.android.comment.detail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.action.comment.model.CommentUser;
import com.ss.android.article.common.bus.event.CommentListViewScrollEvent;
import com.ss.android.article.wenda.cell.SimpleListAdapter;
import com.ss.android.article.wenda.list.presenter.BasePageListFragment;
import com.ss.android.comment.R;
import com.ss.android.comment.ReplyListPage;
import com.ss.android.comment.detail.view.CommentListView;
import com.ss.android.comment.detail.presenter.CommentListPresenter;
import com.ss.android.comment.digg.CommentDiggAdapter;
import com.ss.android.messagebus.BusProvider;

import java.util.List;

public class CommentDiggFragment extends BasePageListFragment implements CommentListView {
    /**
     * Footer text for the anonymous digg count; it stays hidden until a count above zero is known.
     */
    private TextView anonymousDiggView;

    @NonNull
    @Override
    protected CommentListPresenter createPresenter(Context context) {
        return createListPresenter(context);
    }

    @NonNull
    protected CommentListPresenter createListPresenter(Context context) {
        return new CommentListPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.comment_digg_fragment;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Inflated against the list but not attached at inflation time; it is added as a footer
        // and hidden until a count arrives.
        anonymousDiggView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.comment_anonymous_digg_layout, mRecyclerView, false);
        UIUtils.setViewVisibility(anonymousDiggView, View.GONE);
        mRecyclerView.addFooterView(anonymousDiggView);
    }

    @Override
    protected void initActions(View view) {
        super.initActions(view);
    }

    @Override
    public void onFinishLoading(boolean hasMore, boolean firstPage, boolean networkData, List viewTypes) {
        super.onFinishLoading(hasMore, firstPage, networkData, viewTypes);
        // The loading footer is hidden after every load; the anonymous line takes its place when
        // shown.
        mFooterView.hide();
    }

    @Override
    protected SimpleListAdapter onCreateAdapter() {
        return new SimpleListAdapter();
    }

    @Override
    public void updateFooter(boolean networkData, int count) {
        // Only non-network data with a positive count shows the anonymous line; in every other
        // case the footer is left unchanged.
        if (!networkData && count > 0) {
            mFooterView.hide();
            anonymousDiggView.setText(getResources().getString(R.string.comment_anonymous_digg_count, ViewUtils.getDisplayCount(count)));
            UIUtils.setViewVisibility(anonymousDiggView, View.VISIBLE);
        }
    }

    @Override
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstVisibleItemPosition = 0;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager)
        {
            firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        View topChildView = recyclerView.getChildAt(0);
        // Same top-of-list check as the detail page, but compares the first visible position with
        // the full header count.
        CommentListViewScrollEvent commentListViewScrollEvent = new CommentListViewScrollEvent(1,
                topChildView == null || (topChildView.getTop() == 0 && (firstVisibleItemPosition == mRecyclerView.getHeaderViewsCount())
                    ) ? true : false);
        BusProvider.post(commentListViewScrollEvent);
    }

    @Override
    protected boolean allowPullToRefresh() {
        return false;
    }

    /**
     * Updates the list when the current user diggs or un-diggs. A known user is added at the top
     * or removed, and removal uses List.remove, so it relies on the new adapter object being equal
     * to the one already in the list. A null user changes the anonymous count instead.
     */
    public void updateDiggState(CommentUser user, boolean isDigg) {
        if (user != null) {
            CommentDiggAdapter commentDiggAdapter = new CommentDiggAdapter(user, ((CommentListPresenter) getPresenter()).getViewPool());
            if (isDigg) {
                mAdapter.getItems().add(0, commentDiggAdapter);
            } else {
                mAdapter.getItems().remove(commentDiggAdapter);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            // anonymous digg
            ReplyListPage replyListPage = (ReplyListPage) (((CommentListPresenter) (getPresenter())).getPageModel());
            // The current anonymous count is read from the page model, adjusted by one and written
            // back with setCursor so later reads see it. Example: 3 becomes 4 on a digg; from 1,
            // an un-digg gives 0 and hides the footer line.
            int anonymousCount = replyListPage.requestNetwork();

            if (isDigg) {
                ++anonymousCount;
            } else {
                --anonymousCount;
            }
            replyListPage.setCursor(anonymousCount);
            anonymousDiggView.setText(getResources().getString(R.string.comment_anonymous_digg_count, ViewUtils.getDisplayCount(anonymousCount)));
            anonymousDiggView.setVisibility(anonymousCount > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
