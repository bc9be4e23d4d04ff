/*
 * Builds the status row of a feed item: the review or deletion state of a question or answer, or
 * the earnings on an answer, with a delete action for denied items. bindStatus tries three cases
 * in order and hides the whole row when none applies. Tapping delete opens a confirmation dialog,
 * and confirming calls deleteAnswer when an answer is present, or deleteQuestion for item type
 * 256. Both deletions run asynchronously through WendaApiCalls. On an OK body each posts a change
 * event on the bus, and the question path also calls the listener with the item id; a network
 * failure shows a toast.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.common.bus.event.AnswerChangeEvent;
import com.ss.android.article.common.bus.event.QuestionChangeEvent;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.network.WendaApiCalls;

import java.math.BigDecimal;

public class QueAnsStatusLayout extends LinearLayout {

    /**
     * Both views are looked up in onFinishInflate, so bindStatus must only run on an inflated
     * layout.
     */
    private TextView statusView;
    private TextView deleteView;

    public QueAnsStatusLayout(Context context) {
        super(context);
    }

    public QueAnsStatusLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QueAnsStatusLayout(Context context,
                                 @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        statusView = (TextView) findViewById(R.id.status_view);
        deleteView = (TextView) findViewById(R.id.delete_view);
    }

    /**
     * Picks the first matching case: a non-zero question status (type 256 only), then an answer
     * status other than 1, then a positive profit amount; otherwise the row is GONE. The delete
     * listener captures the arguments of this call, so rebinding a recycled view replaces it.
     */
    public void bindStatus(final FeedVisibilityListener listener,
            final long itemId, final Question question, final Answer answer, final int itemType) {
        // Defaults apply when a status matches no case, e.g. question status 2: the text stays
        // null, the error icon and c8 colour are used, and deleteView keeps the visibility left by
        // the previous bind.
        int statusDrawableRes = R.drawable.erroricon_personal;
        int statusColorRes = R.color.c8;
        String statusText = null;
        // item type 256 shows the question's own status
        if (itemType == 256 && question != null && question.status != 0) {
            switch (question.status) {
                case 1:
                    statusText = getResources().getString(R.string.status_auditing_text);
                    statusDrawableRes = R.drawable.verifyicon_personal;
                    statusColorRes = R.color.auditing_color;
                    // Only the audit-denied case (3) shows the delete action; auditing,
                    // modify-auditing and deleted states hide it.
                    UIUtils.setViewVisibility(deleteView, View.GONE);
                    break;
                case 3:
                    statusText = getResources().getString(R.string.status_audit_deny_text);
                    statusDrawableRes = R.drawable.erroricon_personal;
                    statusColorRes = R.color.c8;
                    UIUtils.setViewVisibility(deleteView, View.VISIBLE);
                    break;
                case 4:
                    statusText = getResources().getString(R.string.status_modify_auditing_text);
                    statusDrawableRes = R.drawable.verifyicon_personal;
                    statusColorRes = R.color.auditing_color;
                    UIUtils.setViewVisibility(deleteView, View.GONE);
                    break;
                case 5:
                    statusText = getResources().getString(R.string.status_delete_text);
                    statusDrawableRes = R.drawable.erroricon_personal;
                    statusColorRes = R.color.c8;
                    UIUtils.setViewVisibility(deleteView, View.GONE);
                    break;
            }
            UIUtils.setTxtAndAdjustVisible(statusView, statusText);
            statusView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), statusDrawableRes), null,
                    null, null);
            statusView.setTextColor(ContextCompat.getColor(getContext(), statusColorRes));
            UIUtils.setViewVisibility(this, View.VISIBLE);

            // Text, clickability and colour are restored each time because the profit branch
            // overwrites deleteView with the amount in c8 and makes it non-clickable.
            deleteView.setText(R.string.delete);
            deleteView.setClickable(true);
            deleteView.setTextColor(ContextCompat.getColor(getContext(), R.color.c2));
            deleteView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    showDeleteDialog(listener, itemId, question, answer, itemType);
                }
            });
        } else if (answer != null && answer.status != 1) {
            switch (answer.status) {
                case 0:
                    statusText = getResources().getString(R.string.status_delete_text);
                    statusDrawableRes = R.drawable.erroricon_personal;
                    statusColorRes = R.color.c8;
                    UIUtils.setViewVisibility(deleteView, View.GONE);
                    break;
                case 2:
                    statusText = getResources().getString(R.string.status_auditing_text);
                    statusDrawableRes = R.drawable.verifyicon_personal;
                    statusColorRes = R.color.auditing_color;
                    UIUtils.setViewVisibility(deleteView, View.GONE);
                    break;
                case 3:
                    statusText = getResources().getString(R.string.status_audit_deny_text);
                    statusDrawableRes = R.drawable.erroricon_personal;
                    statusColorRes = R.color.c8;
                    UIUtils.setViewVisibility(deleteView, View.VISIBLE);
                    break;
            }
            UIUtils.setTxtAndAdjustVisible(statusView, statusText);
            statusView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), statusDrawableRes),
                    null, null, null);
            statusView.setTextColor(ContextCompat.getColor(getContext(), statusColorRes));
            UIUtils.setViewVisibility(this, View.VISIBLE);

            deleteView.setText(R.string.delete);
            deleteView.setClickable(true);
            deleteView.setTextColor(ContextCompat.getColor(getContext(), R.color.c2));
            deleteView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    showDeleteDialog(listener, itemId, question, answer, itemType);
                }
            });
        } else if (answer != null && answer.answer_profit != null
                && answer.answer_profit.amount > 0) {
            statusView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), R.drawable.pocket_answer),
                    null, null, null);
            statusView.setText(R.string.answer_profit_text);
            statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.c8));

            // The amount is divided by 100 with BigDecimal before formatting, e.g. 250 becomes
            // 2.5. Division by 100 always terminates, so divide without a scale does not throw.
            deleteView.setText(getContext().getString(R.string.answer_profit_count_text,
                    BigDecimal.valueOf(answer.answer_profit.amount)
                            .divide(new BigDecimal(100)).doubleValue()));
            deleteView.setTextColor(ContextCompat.getColor(getContext(), R.color.c8));
            // Here deleteView only displays the amount, so it is made non-clickable.
            deleteView.setClickable(false);
            UIUtils.setViewVisibility(deleteView, View.VISIBLE);
            UIUtils.setViewVisibility(this, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(this, View.GONE);
        }
    }

    /**
     * The dialog title depends only on whether an answer is present, matching the answer-first
     * choice made on confirm.
     */
    private void showDeleteDialog(final FeedVisibilityListener listener, final long itemId,
            final Question question, final Answer answer, final int itemType) {
        AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(getContext());
        builder.setTitle(answer == null ? R.string.delete_question_title :
                R.string.delete_answer_title);
        builder.setMessage(R.string.delete_question_answer_message);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An answer takes priority, so a type-256 row that also carries an answer deletes
                // the answer.
                if (answer != null) {
                    deleteAnswer(answer);
                } else if (itemType == 256 && question != null) {
                    deleteQuestion(listener, itemId, question);
                }
            }
        });
        // A null listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show().setCanceledOnTouchOutside(true);
    }

    /**
     * On success the listener receives itemId and a QuestionChangeEvent is posted with 1 and the
     * qid. A null response, null body or non-OK body does nothing and shows no toast.
     */
    private void deleteQuestion(final FeedVisibilityListener listener,
            final long itemId, final Question question) {
        WendaApiCalls.deleteQuestion(question.qid, null,
                new Callback<SimpleApiResponse>() {
                    @Override
                    public void onResponse(Call<SimpleApiResponse> call,
                            SsResponse<SimpleApiResponse> response) {
                        if (response != null && response.body() != null) {
                            if (response.body().isApiOk()) {
                                if (listener != null) {
                                    listener.onItemVisible(itemId);
                                }
                                // The event is posted only after the server confirms, so other
                                // subscribers never see a deletion that failed.
                                BusProvider.post(new QuestionChangeEvent(1, question.qid));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse> call, Throwable t) {
                        ToastUtils.showToast(getContext(), R.string.delete_fail);
                    }
                });
    }

    /**
     * The numeric ansid is sent as a string. On an OK body an AnswerChangeEvent with the ansid,
     * qid and 1 is posted; a non-OK reply is silent.
     */
    private void deleteAnswer(final Answer answer) {
        WendaApiCalls.deleteAnswer(String.valueOf(answer.ansid), null,
                new Callback<SimpleApiResponse>() {
                    @Override
                    public void onResponse(Call<SimpleApiResponse> call,
                            SsResponse<SimpleApiResponse> response) {
                        if (response != null && response.body() != null) {
                            if (response.body().isApiOk()) {
                                BusProvider.post(new AnswerChangeEvent(answer.ansid,
                                        answer.qid, 1));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse> call, Throwable t) {
                        ToastUtils.showToast(getContext(), R.string.delete_fail);
                    }
                });
    }
}
