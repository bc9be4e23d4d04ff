/*
 * Shows a question's folded answers, using the shared answer list base with its own title, page
 * source "question_fold", list type 1 and no answer tool bar. Each instance records its activity
 * in a static map keyed by question id from initData until onDestroy, so other code can look up an
 * open fold list for a question. After a load finishes, it adds a one-time header with the fold
 * reason, which opens open_url when tapped. It listens for AnswerChangeEvent on the UI thread and
 * removes the matching answer from both the adapter and the presenter.
 */
package com.ss.android.wenda.list.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.common.bus.event.AnswerChangeEvent;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.ThreadMode;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.answerlist.AnswerListInfo;
import com.ss.android.wenda.api.entity.answerlist.FoldReason;
import com.ss.android.wenda.api.entity.answerlist.QuestionBrowResponse;
import com.ss.android.wenda.list.presenter.AnswerListPresenter;
import com.ss.android.wenda.list.view.AnswerListItemBinder;

import java.util.List;
import java.util.WeakHashMap;

import org.msgpack.annotation.NotNullable;

public class FoldAnswerListFragment extends AnswerListBaseFragment {

    public static final String TAG = "FoldAnswerListFragment";

    /**
     * Holds one entry per question id; a second fragment for the same question replaces the first
     * entry, and whichever is destroyed first removes it.
     */
    private static final WeakHashMap<String, Activity> mFoldAnswerListActivityMap = new WeakHashMap<>();
    private Activity mActivity;
    private View mFoldReasonHeader;

    @Override
    protected void initData() {
        super.initData();
        mActivity = getActivity();
        mFoldAnswerListActivityMap.put(mQuestionId, mActivity);
    }

    @Override
    protected void bindViews(View root) {
        super.bindViews(root);

        mTitleBar.setTitle(R.string.fold_answer_title_text);
    }

    @Override
    public void onFinishLoading(boolean hasMore, boolean hasError, boolean isEmpty, List data) {
        super.onFinishLoading(hasMore, hasError, isEmpty, data);

        // The header is added once; if the response or its fold reason title is missing, creation
        // is retried on the next load.
        if (mFoldReasonHeader == null) {
            QuestionBrowResponse browResponse = ((AnswerListPresenter) getPresenter()).getBrowResponse();
            if (browResponse != null) {
                mFoldReasonHeader = createHeaderView(browResponse.fold_reason);

                if (mFoldReasonHeader != null) {
                    mRecyclerView.addHeaderView(mFoldReasonHeader);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFoldAnswerListActivityMap.remove(mQuestionId);
    }

    public static boolean containsActivity(String questionId) {
        return mFoldAnswerListActivityMap.containsKey(questionId);
    }

    public static Activity getActivity(String questionId) {
        return mFoldAnswerListActivityMap.get(questionId);
    }

    @Override
    protected String getPageSource() {
        return "question_fold";
    }

    @Override
    public int getAnswerListType() {
        return 1;
    }

    @Override
    protected boolean isShowAnswerToolBar() {
        return false;
    }

    /**
     * Returns null when the screen is finishing, the reason is null or its title is empty, so no
     * header is added in those cases.
     */
    private View createHeaderView(final FoldReason foldReason) {

        if (isFinishing() || foldReason == null || TextUtils.isEmpty(foldReason.title)) {
            return null;
        }

        TextView headerView = new TextView(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
        headerView.setBackgroundResource(R.drawable.item_c5_bg);
        headerView.setIncludeFontPadding(false);
        int horizontal_padding = (int) UIUtils.dip2Px(getActivity(), 15);
        int vertical_padding = (int) UIUtils.dip2Px(getActivity(), 11);
        headerView.setPadding(horizontal_padding, vertical_padding, horizontal_padding, vertical_padding);

        headerView.setTextColor(getResources().getColor(R.color.c2));
        // The dimension is already in pixels, so the size unit is set to PX to avoid a second
        // scaling.
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.small_text_size_13));
        headerView.setText(foldReason.title);
        headerView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // With an empty open_url the tap does nothing.
                if (!TextUtils.isEmpty(foldReason.open_url)) {
                    AdsAppActivity.startAdsAppActivity(getContext(), foldReason.open_url, null);
                }
            }
        });

        return headerView;
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onAnswerDelete(@NotNullable AnswerChangeEvent event) {
        if (isFinishing() || !isViewValid()) {
            return;
        }
        int index = -1;
        List items = mAdapter.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        for (int i = 0, size = items.size(); i < size; i++) {
            AnswerListInfo info = ((AnswerListItemBinder) items.get(i)).data;
            if (info != null && info.answer != null && TextUtils.equals(event.mAnswerId, info.answer.ansid)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            mAdapter.removeRange(index, 1);
            ((AnswerListPresenter) getPresenter()).removeRange(index, 1);
            // When the last answer is removed, the list is cleared and replaced by the
            // deleted-content empty state.
            if (mAdapter.getItemCount() == 0) {
                mRecyclerView.removeAllViews();
                mAdapter.setItems(null);
                mLoadingView.showEmptyState(getResources().getDrawable(R.drawable.common_one_emptypage), getString(R.string.content_deleted_tip), null);
                mRootView.setBackgroundResource(R.color.c6);
            }
        }
    }
}
