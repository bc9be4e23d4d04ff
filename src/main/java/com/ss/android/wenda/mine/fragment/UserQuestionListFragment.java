/*
 * Profile tab listing a user's questions through QuestionListPresenter, with a header built in
 * code that shows the total. After the first finished load the header is created once, taking its
 * count from the presenter's getCurrentPage. Question change events then adjust the count and
 * switch between the no-data view and an updated header.
 */
package com.ss.android.wenda.mine.fragment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.common.bus.event.QuestionChangeEvent;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.ThreadMode;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.presenter.QuestionListPresenter;

import java.util.List;

import org.msgpack.annotation.NotNullable;

/**
 * @Description The question list in user profile
 */

public class UserQuestionListFragment extends UserFeedBaseFragment {
    private TextView totalHeader;
    private int totalCount;

    @NonNull
    @Override
    protected QuestionListPresenter createListPresenter(Context context) {
        return new QuestionListPresenter(context, this);
    }

    @Override
    public void onFinishLoading(boolean isLoadMore, boolean hasError, boolean hasNext, List data) {
        super.onFinishLoading(isLoadMore, hasError, hasNext, data);
        if (isFinishing() || !isViewValid()) {
            return;
        }
        // The header is created only once. If the view is invalid, createHeaderView returns null
        // and nothing is added.
        if (totalHeader == null && getPresenter() != null) {
            totalCount = ((QuestionListPresenter) getPresenter()).getCurrentPage();
            totalHeader = createHeaderView();
            if (totalHeader != null) {
                mRecyclerView.addHeaderView(totalHeader);
            }
        }
    }

    @Override
    protected String getNoDataTips() {
        return getString(R.string.question_empty_text);
    }

    private TextView createHeaderView() {
        if (isFinishing() || !isViewValid()) {
            return null;
        }
        TextView v = new TextView(getActivity());
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setIncludeFontPadding(false);
        // Padding is 16dp left and right and 10dp top and bottom, converted to pixels.
        final int paddingLeft = (int) UIUtils.dip2Px(getActivity(), 16);
        final int paddingTop = (int) UIUtils.dip2Px(getActivity(), 10);
        v.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        v.setTextColor(getResources().getColor(R.color.c2));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops a second scaling.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.small_text_size_12));
        v.setText(getString(R.string.total_number_title, totalCount));
        return v;
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onAnswerChanged(@NotNullable QuestionChangeEvent event) {
        if (isFinishing() || !isViewValid() || event == null) {
            return;
        }

        // Type 0 raises the count and calls refresh(2). Type 1 only lowers the count; the list
        // items themselves are not changed here.
        if (event.eventType == 0) {
            totalCount++;
            refresh(2);
        } else if (event.eventType == 1) {
            totalCount--;
        }

        // Example: a count of 1 and a removal event gives 0, which shows the no-data view.
        // Otherwise the header text is updated when the header exists.
        if (totalCount == 0) {
            showNoDataView(null, null);
        } else if (null != mLoadingView && totalHeader != null) {
            mLoadingView.hideLoading();
            totalHeader.setText(getString(R.string.total_number_title, totalCount));
        }
    }

    @Override
    public String getFeedKey() {
        return "profile_question";
    }
}
