/*
 * Profile tab listing a user's answers through AnswerListPresenter, with a header that shows the
 * total count and a sort toggle. After the first finished load the header is built once, taking
 * its count from the presenter's getCurrentPage. The sort dialog is created on the first header
 * tap; picking a new order resets the presenter, sets the sort_type parameter and loads again.
 * Answer change events from the message bus adjust answerCount, remove a deleted answer from the
 * adapter and the presenter at the same index, and switch between the empty view and an updated
 * total.
 */
package com.ss.android.wenda.mine.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.router.SmartRouter;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.util.JsonBuilder;
import com.ss.android.article.common.bus.event.AnswerChangeEvent;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.view.FeedCellItem;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.ThreadMode;
import com.ss.android.ui.util.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.page.ParamsMap;
import com.ss.android.wenda.mine.analytics.MineEventLogger;
import com.ss.android.wenda.mine.presenter.AnswerListPresenter;
import com.ss.android.wenda.mine.view.SortDialog;

import java.util.List;

import org.msgpack.annotation.NotNullable;

/**
 * @Description The answer list fragment in user profile
 */

public class UserAnswerListFragment extends UserFeedBaseFragment {
    private View headerView;
    private TextView totalView;
    private TextView sortView;
    private SortDialog sortPopup;
    /**
     * 1 means sort by likes (request value "like", label sort_by_digg_title); any other value
     * sorts by time. It starts at 0, so the first label reads as time.
     */
    private int sortType;
    private int answerCount;

    @NonNull
    @Override
    protected AnswerListPresenter createListPresenter(Context context) {
        return new AnswerListPresenter(context, this);
    }

    @Override
    public void onFinishLoading(boolean isLoadMore, boolean hasError, boolean hasNext, List data) {
        super.onFinishLoading(isLoadMore, hasError, hasNext, data);
        // The empty view with a call-to-action button appears only when a load-more returns no
        // items and the profile belongs to the logged-in user. Every other case goes to the header
        // path.
        if (isLoadMore && CollectionUtils.isEmpty(data) && SpipeData.getInstance().isLoggedIn()
                && uid == SpipeData.getInstance().getUserId()) {
            showEmptyView();
        } else {
            // headerView is non-null after the first build, so later loads only refresh the sort
            // label.
            if (headerView == null && getPresenter() != null) {
                answerCount = ((AnswerListPresenter) getPresenter()).getCurrentPage();
                initHeader();
            }
            if (sortView != null) {
                sortView.setText(sortType == 1 ? R.string.sort_by_digg_title
                        : R.string.sort_by_time_title);
            }
        }
    }

    private void showEmptyView() {
        // The view is inflated against the recycler view and handed to mLoadingView as its error
        // view.
        View v = ViewInflater.inflate(mRecyclerView, R.layout.empty_view_with_btn_layout);
        TextView emptyView = (TextView) v.findViewById(R.id.empty_view);
        final ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
        // The existing layout params object is changed in place, so no setLayoutParams call is
        // needed.
        layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.padding40);
        emptyView.setText(getString(R.string.answer_empty_text));
        emptyView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.common_one_emptypage), null, null);

        TextView emptyBtn = (TextView) v.findViewById(R.id.empty_btn);
        emptyBtn.setText(getString(R.string.goto_answer_text));
        emptyBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                JsonBuilder jsonBuilder = new JsonBuilder();
                // Opens the question feed route, passing enter_from = mine_answer_tab inside the
                // gd_ext_json parameter.
                jsonBuilder.put("enter_from", "mine_answer_tab");
                SmartRouter.buildRoute(getContext(), "//question_feed").withParam("gd_ext_json", jsonBuilder.getJson().toString()).open();
            }
        });


        mLoadingView.setErrorView(v);
    }

    private void initHeader() {
        // Returns without building a header when the fragment is finishing, so headerView stays
        // null and the next onFinishLoading tries again.
        if (isFinishing() || !isViewValid()) {
            return;
        }
        headerView = ViewInflater.inflate(mRecyclerView, R.layout.user_answer_list_header);
        totalView = (TextView) headerView.findViewById(R.id.total_view);
        totalView.setText(getString(R.string.total_number_title, answerCount));
        mRecyclerView.addHeaderView(headerView);

        sortView = (TextView) headerView.findViewById(R.id.sort_view);
        sortView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The popup is created only if the activity and sortView exist, so it may still be
                // null here.
                initSortPopup();
                if (null != sortPopup) {
                    MineEventLogger.logAnswerTabFilter(uid);
                    sortPopup.showAtAnchor(sortType);
                }
            }
        });
    }

    private void initSortPopup() {
        if (null == sortPopup && null != getActivity() && null != sortView) {
            sortPopup = new SortDialog(getActivity(), sortView);
            sortPopup.setOnSortClickListener(new SortDialog.OnSortClickListener() {
                @Override
                public void onSortSelected(int sort) {
                    // Picking the current order again does nothing, which avoids a needless
                    // reload.
                    if (sort == sortType) {
                        return;
                    }

                    ((AnswerListPresenter) getPresenter()).reloadAnswers();
                    // The base params are built before sortType changes. Example: sortType 0, user
                    // picks 1: sortType becomes 1, sort_type becomes "like", the logged choice is
                    // "digg", and a fresh load starts.
                    ParamsMap paramsMap = initRequestParams();
                    sortType = sort;
                    paramsMap.put("sort_type", sort == 1 ? "like" : "time");
                    ((AnswerListPresenter) getPresenter()).setParams(paramsMap);
                    ((AnswerListPresenter) getPresenter()).loadMore();

                    MineEventLogger.logAnswerTabFilterChoose(uid, sort == 1 ? "digg" : "time");
                }
            });
            sortPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isFinishing() || !isViewValid()) {
                        return;
                    }
                    // The arrow icon points down while the dialog is closed and up while it is
                    // open.
                    sortView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getActivity(), R.drawable.more_down_icon), null);
                }
            });
            sortPopup.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (isFinishing() && !isViewValid()) {
                        return;
                    }
                    sortView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getActivity(), R.drawable.more_up_icon), null);
                }
            });
        }
    }

    @Override
    protected String getNoDataTips() {
        return getString(R.string.answer_empty_text);
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onAnswerChanged(@NotNullable AnswerChangeEvent event) {
        if (isFinishing() || !isViewValid() || event == null) {
            return;
        }

        // Event type 0 (an added answer) raises the count and calls refresh(2). Type 1 (a removal)
        // looks the answer up by id.
        if (event.mEventType == 0) {
            answerCount++;
            refresh(2);
        } else if (event.mEventType == 1) {

            List<FeedCellItem> list = mAdapter.getItems();

            if (CollectionUtils.isEmpty(list)) {
                return;
            }

            int len = list.size();
            int pos = -1;
            // A linear scan that stops at the first answer whose ansid matches. Cells with no
            // answer are skipped.
            for (int i = 0; i < len; i++) {
                Answer item = FeedCellUtils.getAnswer(list.get(i).data);
                if (item != null && TextUtils.equals(event.mAnswerId, item.ansid)) {
                    pos = i;
                    break;
                }
            }

            if (pos == -1) {
                return;
            }

            if (null == mAdapter || null == mRecyclerView || isFinishing()) {
                return;
            }
            // The same index is removed from both the adapter and the presenter, which keeps their
            // lists aligned.
            mAdapter.removeItem(pos);
            ((AnswerListPresenter) getPresenter()).removeItem(pos);
            answerCount--;
        }

        // Other event types reach this point with the count unchanged. A count of 0 shows the
        // empty view; otherwise the header total is rewritten if the header exists.
        if (answerCount == 0) {
            showEmptyView();
        } else
            if (null != mLoadingView && totalView != null) {
                mLoadingView.hideLoading();
                totalView.setText(getString(R.string.total_number_title, answerCount));
            }
    }

    @Override
    public String getFeedKey() {
        return "profile_answer";
    }
}
