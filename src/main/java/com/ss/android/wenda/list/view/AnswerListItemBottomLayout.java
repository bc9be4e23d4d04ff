/*
 * Builds the action bar under one answer in a list: a digg/bury control, a comment button, and
 * either a share button or a forward button. Child views are looked up once in onFinishInflate, so
 * bind only works after inflation; each bind then rewires every control to the given Answer and
 * controller. Whether share or forward is shown depends on the answer: a non-null repost_param
 * shows forward and hides share; otherwise share is shown only when share_data exists, and both
 * are hidden when it does not. The DiggBuryBinder is created on the first bind and reused
 * afterwards, and release unbinds it.
 */
package com.ss.android.wenda.list.view;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.view.DrawableCenterTextView;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.digg.DiggBuryLayout;
import com.ss.android.article.wenda.utils.CommonShareUtil;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.module.exposed.publish.RepostModelFactory;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.detail.AnswerShareDialogs;
import com.ss.android.wenda.list.AnswerListLogger;
import com.ss.android.wenda.list.a.DiggBuryBinder;
import com.ss.android.wenda.list.ui.IAnswerListController;

import org.json.JSONObject;

public class AnswerListItemBottomLayout extends LinearLayout {

    private DrawableCenterTextView commentView;
    private DrawableCenterTextView shareView;
    private DiggBuryLayout diggBuryLayout;
    private DrawableCenterTextView forwardView;
    /**
     * Created lazily on the first bind with that controller's api params and gd ext json; later
     * binds reuse it even if they pass a different controller.
     */
    private DiggBuryBinder actionPresenter;


    public AnswerListItemBottomLayout(Context context) {
        super(context);
    }

    public AnswerListItemBottomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerListItemBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        diggBuryLayout = (DiggBuryLayout) findViewById(R.id.digg_bury_layout);
        commentView = (DrawableCenterTextView) findViewById(R.id.comment_tv);
        shareView = (DrawableCenterTextView) findViewById(R.id.share_tv);
        forwardView = (DrawableCenterTextView) findViewById(R.id.forward_view);

        // Fake bold is set on the text paint, so the share and forward labels look bold without a
        // bold typeface.
        shareView.getPaint().setFakeBoldText(true);
        forwardView.getPaint().setFakeBoldText(true);
    }

    public void bind(Answer answer, final IAnswerListController controller) {
        if (answer == null) {
            return;
        }

        // Digg/bury and comment are bound on every call; exactly one of the repost or share
        // branches runs after them.
        bindDiggBury(answer, controller);
        bindComment(answer, controller);
        if (answer != null && answer.repost_param != null) {
            bindRepost(answer, controller == null ? null : controller.getGdExtJson());
        } else {
            bindShare(answer, controller);
        }
    }

    private void bindDiggBury(Answer answer, final IAnswerListController controller) {
        if (actionPresenter == null) {
            actionPresenter = new DiggBuryBinder(diggBuryLayout, controller.getApiParams(),
                    controller.getGdExtJson());
        }
        actionPresenter.bind(answer);
    }

    private void bindComment(final Answer answer, final IAnswerListController controller) {
        // The answer id is stored under tag_bind_id so the recycled view carries the id of the
        // answer it currently shows.
        commentView.setTag(R.id.tag_bind_id, answer.ansid);
        // The pressed state is added before the empty state set because a StateListDrawable uses
        // the first matching entry, and the empty set matches every state; in the reverse order
        // the pressed icon would never appear.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                ContextCompat.getDrawable(getContext(), R.drawable.comments_pressed_svg_18dp));
        drawable.addState(new int[]{},
                ContextCompat.getDrawable(getContext(), R.drawable.comments_svg_18dp));
        commentView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Label text is 14sp and the count 13sp, both converted to pixels for setTextWithDINStyle.
        int textSize = (int) UIUtils.sp2px(getContext(), 14);
        int countSize = (int) UIUtils.sp2px(getContext(), 13);
        ViewUtils.setTextWithDINStyle(commentView, ViewUtils.getCommentText(answer.comment_count), textSize, countSize);
        commentView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Either flag blocks commenting: can_comment of 0 or any positive is_ban_comment
                // shows the hint toast and returns before the click is logged.
                if (answer.can_comment == 0 || answer.is_ban_comment > 0) { // 该回答不可评论或已被禁止评论
                    ToastUtils.showToast(getContext(), R.string.wenda_baned_comment_hint);
                    return;
                }
                // The comment schema is opened only when present, but the click is logged either
                // way.
                if (!TextUtils.isEmpty(answer.answer_comment_schema)) {
                    AppDownloadUtils.openAdsApp(ViewUtils.getActivity(view), answer.answer_comment_schema);
                }
                AnswerListLogger.logCommentClick(answer.ansid, answer.is_hot_rank, controller.getGdExtJson());
            }
        });
    }

    private void bindShare(final Answer answer, final IAnswerListController controller) {
        // Without share data the share and forward buttons are hidden and nothing else is bound.
        if (answer.share_data == null) {
            UIUtils.setViewVisibility(shareView, View.GONE);
            UIUtils.setViewVisibility(forwardView, View.GONE);
            return;
        }
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                ContextCompat.getDrawable(getContext(), R.drawable.share_pressed_svg_18dp));
        drawable.addState(new int[]{},
                ContextCompat.getDrawable(getContext(), R.drawable.share_svg_18dp));
        shareView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        shareView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                AnswerShareDialogs.shareAnswer(ViewUtils.getActivity(view), answer,
                        AnswerListLogger.buildAnswerCellExtras(controller.getGdExtJson(), answer.ansid, answer.is_hot_rank));
            }
        });
        // Share and forward are toggled together on every bind because the view is reused for
        // answers that may take the other branch.
        UIUtils.setViewVisibility(shareView, View.VISIBLE);
        UIUtils.setViewVisibility(forwardView, View.GONE);
    }

    private void bindRepost(final Answer answer, final String gdExtJson) {
        // Forward uses the plain share icon with no pressed variant.
        forwardView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.share_svg_18dp), null, null, null);
        forwardView.setOnClickListener(new ThrottledClickListener() {

            @Override
            public void onThrottledClick(View view) {
                RepostModel repostModel = null;
                JSONObject json = AnswerListLogger.buildAnswerCellExtras(gdExtJson, answer.ansid, answer.is_hot_rank);
                // The repost model is built at click time only when repost_param is set; otherwise
                // null is passed to the share dialog, which is shown on the top activity from
                // ActivityStack rather than the view's own activity.
                if (answer != null && answer.repost_param != null) {
                    repostModel = RepostModelFactory.fromAnswer(answer);
                }
                CommonShareUtil.showDialog(ActivityStack.getTopActivity(), answer.share_data, json, repostModel);
            }
        });
        UIUtils.setViewVisibility(forwardView, View.VISIBLE);
        UIUtils.setViewVisibility(shareView, View.GONE);
    }

    /**
     * Only the digg/bury binder holds state to release; calling this before any bind does nothing.
     */
    public void release() {
        if (actionPresenter != null) {
            actionPresenter.unbind();
        }
    }
}
