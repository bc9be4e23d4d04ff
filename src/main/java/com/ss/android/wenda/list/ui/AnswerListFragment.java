/*
 * Shows the answers to one question and keeps that list in step with changes made on other
 * screens. The first completed load takes the question response from the presenter and, only that
 * once, works out whether the user wrote the question, binds the header and status banner, and
 * sets up the bottom toolbar. Every load then adds footers (invite card, folded answers,
 * write-answer button) and records the loaded answer ids. A static weak map keyed by question id
 * exposes the host activity from initData until onDestroy. Bus subscribers insert or remove
 * answers and scroll to an answer id synced from elsewhere, using answerIds and highlightIndex.
 */
package com.ss.android.wenda.list.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.SpipeData;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.common.bus.event.AnswerChangeEvent;
import com.ss.android.article.common.bus.event.NextAnswerSyncEvent;
import com.ss.android.article.common.bus.event.QuestionChangeEvent;
import com.ss.android.article.wenda.WendaMonitorHelper;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.utils.StatusBarConfigs;
import com.bytedance.article.baseapp.app.AbsActivity2;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.DeviceUtils;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.messagebus.ThreadMode;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.JsonParamUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.answerlist.AnswerListExtra;
import com.ss.android.wenda.api.entity.answerlist.AnswerListInfo;
import com.ss.android.wenda.api.entity.answerlist.AnswerListToolBarModule;
import com.ss.android.wenda.api.entity.answerlist.InviteUser;
import com.ss.android.wenda.api.entity.answerlist.QuestionBrowResponse;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.share.QuestionShareDialogHelper;
import com.ss.android.wenda.list.a.FoldAnswerUtils;
import com.ss.android.wenda.list.presenter.AnswerListPresenter;
import com.ss.android.wenda.list.view.AnswerListItemBinder;
import com.ss.android.wenda.list.view.LightAnswerListItemBinder;
import com.ss.android.wenda.list.view.QuestionHeaderView;
import com.ss.android.wenda.tiwen.TiWenActivity;
import com.ss.android.wenda.tiwen.model.QuestionDraft;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.annotation.NotNullable;

/**
 * Adds question-specific status, footers and event handling to the shared answer-list base
 * fragment; getAnswerListType 0 and page source "question" tell the base which list this is.
 */
public class AnswerListFragment extends AnswerListBaseFragment {
    /**
     * Cached in initData so the delete callbacks can toast and finish the activity; set to null in
     * onDestroy.
     */
    private Activity activity;

    /**
     * Maps question id to the activity that shows it. WeakHashMap holds its keys weakly and its
     * values strongly, and the entry is removed explicitly in onDestroy.
     */
    private static final WeakHashMap<String, Activity> activityMap = new WeakHashMap<>();

    private RelativeLayout statusView;
    private ImageView statusIcon;
    private TextView statusTitleView;
    private TextView statusDescView;
    private TextView statusHintView;
    private QuestionHeaderView headerView;
    private TextView questionStatusView;

    /**
     * True when the question author's user_id equals the logged-in user id as a string; computed
     * once during the first onFinishLoading.
     */
    private boolean isOwnQuestion;
    private View writeAnswerView;
    private UserInviteCardView inviteCardView;
    /**
     * Stays null until the first onFinishLoading fetches it from the presenter, and that null
     * check makes the header and toolbar setup run once.
     */
    private QuestionBrowResponse browResponse;
    private Question question;
    private View foldAnswerView;
    private QuestionDraft questionDraft;// 用来编辑问题
    /**
     * Taken from the "need_return" argument when it parses to a number above zero, and passed to
     * the header as extra.selected.
     */
    private boolean needReturn;
    /**
     * Ids of every answer loaded so far, created on the first recordAnswerIds call;
     * onNextAnswerSync reads it to tell whether a synced answer is already in the list.
     */
    private ArraySet<String> answerIds;
    /**
     * Last answer id received through NextAnswerSyncEvent; recordAnswerIds compares it against
     * each newly loaded page to find its index.
     */
    private String nextAnswerId;
    /**
     * Index of nextAnswerId in the presenter's answer list, or -1 when no such answer is known; it
     * moves up by one whenever an answer is inserted at the top.
     */
    private int highlightIndex = -1;

    @Override
    protected void initData() {
        // The activity is registered under mQuestionId after the base initialisation, so
        // hasActivity and getActivityById can find it from here until onDestroy.
        super.initData();
        activity = getActivity();
        if (getArguments() != null) {
            needReturn = MiscUtils.parseInt(getArguments().getString("need_return"), 0) > 0;
        }
        activityMap.put(mQuestionId, activity);
    }

    @Override
    protected void bindViews(View view) {
        // The status views and mAnswerToolBar are bound before the base bindViews runs.
        initStatusViews(view);
        super.bindViews(view);
    }

    @Override
    protected void initActions(View view) {
        super.initActions(view);
        // The go_detail event carries the mGdExtJson extras plus group_id set to the question id;
        // a JSONException is only logged, so the event is still sent.
        JSONObject jsonObject = StringParseUtils.parseJsonObject(mGdExtJson);
        try {
            jsonObject.put("group_id", mQuestionId);
        } catch (JSONException e) {
            Logger.e("AnswerListFragment", e.getMessage());
        }
        AppLogNewUtils.onEventV3("go_detail", jsonObject);
    }

    /**
     * True while a fragment for this question id sits between initData and onDestroy.
     */
    public static boolean hasActivity(String questionId) {
        return activityMap.containsKey(questionId);

    }

    public static Activity getActivityById(String id) {
        return activityMap.get(id);
    }

    private void initStatusViews(View view) {
        statusView = view.findViewById(R.id.status_view);
        statusIcon = view.findViewById(R.id.status_icon);
        statusTitleView = view.findViewById(R.id.status_title_view);
        statusDescView = view.findViewById(R.id.status_desc_view);
        statusHintView = view.findViewById(R.id.status_hint_view);
        // The bottom toolbar is looked up here together with the status banner views, and
        // setupAnswerToolBar fills it in later.
        mAnswerToolBar = view.findViewById(R.id.bottom_tool_bar);
    }

    @Override
    public void onFinishLoading(boolean refresh, boolean hasMore, boolean hasData, List list) {
        // The monitor gets 0 for a refresh and 1 for a load-more.
        WendaMonitorHelper.monitorListNetwork(refresh ? 0 : 1, 0, "");
        WendaMonitorHelper.monitorListRefreshTime(refresh ? 0 : 1);
        // This block runs only while browResponse is still null. question is assigned only from
        // browResponse, so once question is non-null browResponse is non-null too, which
        // setupAnswerToolBar and bindQuestionHeader rely on.
        if (browResponse == null) {
            browResponse = ((AnswerListPresenter) getPresenter()).getBrowResponse();
            if (browResponse != null) {
                question = browResponse.question;
            }
            if (question != null) {
                isOwnQuestion = question.user != null &&
                        TextUtils.equals(question.user.user_id, String.valueOf(SpipeData.getInstance()
                                .getUserId()));
                // Runs only when a question exists, because updateQuestionStatus reads
                // question.status without a null check.
                updateQuestionStatus();
            }
            setupAnswerToolBar();
        }

        // The base handling runs after the question state is set up, and the view-validity check
        // below keeps later work away from a detached view.
        super.onFinishLoading(refresh, hasMore, hasData, list);
        if (!isViewValid()) {
            return;
        }
        mRootView.setBackgroundResource(R.color.c5);
        // A non-empty invite list replaces the standard footer with the invite card.
        if (browResponse != null && !CollectionUtils.isEmpty(browResponse.invite_user_list)) {
            mFooterView.hide();
            showInviteCard(browResponse.invite_user_list);
        }
        // Once the presenter reports no more pages and the question has any normal answers, the
        // folded-answers entry becomes the footer; for example, normal_ans_count 3 with hasMore
        // false shows it.
        if (!((AnswerListPresenter) getPresenter()).hasMore() && question != null &&
                question.normal_ans_count > 0) {
            mFooterView.hide();
            showFoldAnswer();
        }

        // The write-answer button appears only when there are no invites, no nice answers, the
        // viewer is not the author, and can_answer is above zero.
        if (browResponse != null && CollectionUtils.isEmpty(browResponse.invite_user_list))
        {
            if (question != null && question.nice_ans_count < 1 && !isOwnQuestion && question
                    .can_answer > 0) {
                mFooterView.hide();
                showWriteAnswerButton();
            }
        }

        // Recorded after every load so that answerIds and highlightIndex cover every page loaded
        // so far.
        recordAnswerIds(((AnswerListPresenter) getPresenter()).getAnswerList());
        // While the fragment is hidden, the list is repositioned to the answer synced earlier;
        // with highlightIndex 2 and one header view, scrollPos is 3.
        if (isHidden()) {
            List<AnswerListInfo> temp = ((AnswerListPresenter) getPresenter()).getAnswerList();
            // 滚动到之前同步过来的答案位置
            if (!CollectionUtils.isEmpty(temp)) {
                int scrollPos = highlightIndex + mRecyclerView.getHeaderViewsCount();
                if (scrollPos < mRecyclerView.getAdapter().getItemCount() + mRecyclerView.getHeaderViewsCount()) {
                    // For a LinearLayoutManager an offset of 0 puts the target item at the top
                    // edge; other managers only guarantee that the item becomes visible.
                    if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(scrollPos, 0);
                    } else {
                        mRecyclerView.scrollToPosition(scrollPos);
                    }
                }
            }
        }
        WendaMonitorHelper.monitorListLoadTotalTime();
    }

    @Override
    public void onError(boolean refresh, Throwable e, boolean hasMore) {
        super.onError(refresh, e, hasMore);
        // The base error handling runs first; the monitor then gets 0 for a refresh failure and 1
        // for a load-more failure.
        WendaMonitorHelper.monitorListError(refresh ? 0 : 1, e);
    }

    @Override
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The title-bar subject appears once the list has scrolled past the header's subject area,
        // and only when the response has a subject tag.
        if (browResponse != null && mTitleBar != null && headerView != null && !TextUtils.isEmpty(browResponse.subject_tag)) {
            mTitleBar.setSubjectViewVisibility(mRecyclerView.computeVerticalScrollOffset() > headerView
                    .getSubjectViewHeight());

        }
    }

    /**
     * Shows and binds the toolbar when isShowAnswerToolBar allows it and hides it otherwise.
     * Module and answer clicks go to the header view with the current question; the share click
     * logs an event and opens a ShareDialog with the share-money data.
     */
    private void setupAnswerToolBar() {
        if (isShowAnswerToolBar()) {
            UIUtils.setViewVisibility(mAnswerToolBar, View.VISIBLE);
            mAnswerToolBar.bindData(browResponse.module_list, question, browResponse.answer_icon_text);
            mAnswerToolBar.setOnItemClick(new AnswerListToolBar.OnToolBarActionListener() {
                @Override
                public void onItemClick(AnswerListToolBarModule module, View view) {
                    headerView.onToolBarItemClick(module, question, view, browResponse != null ? browResponse
                            .share_money_data : null);
                }

                @Override
                public void onAnswerClick() {
                    headerView.onWriteAnswerClick(question);
                }

                @Override
                public void onShareClick() {
                    AppLogNewUtils.onEventV3("question_click_share_money",
                            StringParseUtils.parseJsonObject(mGdExtJson));
                    ShareDialog shareDialog = new ShareDialog(getActivity(), question, mGdExtJson, browResponse
                            .share_money_data);
                    shareDialog.show();
                }
            });
        } else {
            UIUtils.setViewVisibility(mAnswerToolBar, View.GONE);
        }
    }

    private void hideStatusView() {
        // Passing zeros hides the banner; with show false the resource ids are never read.
        updateStatusView(false, 0, 0, 0, 0, 0);
    }

    /**
     * Switches between two title styles. While the banner shows, the title bar is transparent with
     * white icons and the title layout takes bgRes when bgRes is above zero. Otherwise the bar
     * gets the c6 background with dark icons.
     */
    private void updateStatusView(boolean show, int bgRes, int icon, int titleRes, int titleDescRes,
                                  int hintTipRes) {
        UIUtils.setViewVisibility(statusView, show ? View.VISIBLE : View.GONE);
        mTitleLayout.setBackgroundResource(show && bgRes > 0 ? bgRes : android.R.color.transparent);
        mTitleBar.setBackgroundResource(show ? android.R.color.transparent : R.color.c6);
        mTitleBar.setLeftIcon(show ? R.drawable.backicon_white : R.drawable.backicon_all);
        mTitleBar.setRightIcon(show ? R.drawable.moreicon_nav_white : R.drawable.moreicon_nav);
        // While the banner shows, the content is drawn under the status bar, so the title layout
        // is padded by the status-bar height. The light status bar is used only on Marshmallow or
        // later with the banner hidden.
        if (getActivity() instanceof AbsActivity2) {
            ((AbsActivity2) getActivity()).getImmersedStatusBarHelper().setFitsSystemWindows(!show);
            ((AbsActivity2) getActivity()).getImmersedStatusBarHelper().setUseLightStatusBarInternal
                    (StatusBarConfigs.isAtLeastMarshmallow() && !show);
            mTitleLayout.setPadding(0, show ? DeviceUtils.getStatusBarHeight(getActivity()) : 0, 0, 0);
        }
        if (show) {
            statusIcon.setImageResource(icon);
            statusTitleView.setText(titleRes);
            // A resource id of 0 for the description or the hint means that line is left out.
            if (titleDescRes > 0) {
                UIUtils.setViewVisibility(statusDescView, View.VISIBLE);
                statusDescView.setText(titleDescRes);
            } else {
                UIUtils.setViewVisibility(statusDescView, View.GONE);
            }
            if (hintTipRes > 0) {
                UIUtils.setViewVisibility(statusHintView, View.VISIBLE);
                statusHintView.setText(hintTipRes);
                ViewUtils.extendTouchArea(statusHintView, 15, true);
                // The hint opens status_tips_url only when the response, its question_status and
                // the url are all present; the click is throttled and the touch area extended by
                // 15.
                statusHintView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (browResponse != null && browResponse.question_status != null
                                && !TextUtils.isEmpty(browResponse.question_status.status_tips_url)) {
                            AdsAppActivity.startAdsAppActivity(getContext(), browResponse.question_status
                                    .status_tips_url, null);
                        }
                    }
                });
            } else {
                UIUtils.setViewVisibility(statusHintView, View.GONE);
                statusHintView.setClickable(false);
            }
            // 在标题栏下方加一个分隔View
            View statusMargin = new View(getContext());
            statusMargin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtils.dip2Px(getActivity(), 6)));
            statusMargin.setBackgroundResource(R.color.c6);
            mTitleLayout.addView(statusMargin);
        } else {
            statusView.removeAllViews();
        }
    }

    /**
     * Hides the banner and shows the header's status label instead. Status 1 uses the auditing
     * strings and any other value uses the modify-auditing strings, for both the label and the
     * toast shown on tap.
     */
    private void showAuditingStatus(final int status) {
        hideStatusView();
        questionStatusView.setVisibility(View.VISIBLE);
        questionStatusView.setText(status == 1 ? R.string.auditing_text : R.string.modify_auditing_text);
        questionStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToast(getContext(), status == 1 ? R.string.auditing_desc_text : R
                        .string.modify_auditing_desc_text);
            }
        });
    }

    private void updateQuestionStatus() {
        // Binding the header first matters, because it assigns questionStatusView, which
        // showAuditingStatus needs.
        bindQuestionHeader();
        // For the author, statuses 1 and 4 show the audit label, 3 shows the red banner with the
        // deny hint, 5 shows the deleted empty state, and any other status hides the banner.
        if (isOwnQuestion) {
            if (question.status == 1) {
                showAuditingStatus(question.status);
            } else if (question.status == 4) {
                showAuditingStatus(question.status);
            } else if (question.status == 3) {
                updateStatusView(true, R.drawable.question_status_bg_red, R.drawable.erroricon_detail,
                        R.string.deny_text, 0, R.string.deny_hint_text);
            } else if (question.status == 5) {
                mLoadingView.showEmptyState(getResources().getDrawable(R.drawable.common_one_emptypage), getString
                        (R.string.content_deleted_tip), null);

            } else {
                hideStatusView();
            }
        } else {
            // Other viewers never get the banner: statuses 1 and 4 show the auditing empty state,
            // 5 shows the deleted one, and any other status just resets the right icon.
            statusView.removeAllViews();
            if (question.status == 1 || question.status == 4) {
                mLoadingView.showEmptyState(getResources().getDrawable(R.drawable.common_one_emptypage), getString
                        (R.string.content_auditing_tip), null);
            } else if (question.status == 5) {
                mLoadingView.showEmptyState(getResources().getDrawable(R.drawable.common_one_emptypage), getString
                        (R.string.content_deleted_tip), null);
            } else {
                mTitleBar.setRightIcon(R.drawable.moreicon_nav);
            }
        }
    }

    /**
     * bind 问题头部信息
     */
    private void bindQuestionHeader() {
        // The header is inflated and added as a RecyclerView header once, then rebound with the
        // related-question banner fields and the subject. A subject tag also puts the subject in
        // the title bar, and tapping it sends an "answer_list" activity click with the subject id.
        if (question == null) {
            return;
        }
        if (headerView == null) {
            headerView = (QuestionHeaderView) ViewInflater.inflate(mRecyclerView, R.layout
                    .answer_list_question_header_layout);
            mRecyclerView.addHeaderView(headerView);
            questionStatusView = headerView.findViewById(R.id.question_status);
        }
        if (headerView != null) {
            AnswerListExtra extra = new AnswerListExtra();
            extra.count = browResponse.related_question_banner_type;
            extra.schema = browResponse.related_question_reason_url;
            extra.title = browResponse.related_question_title;
            extra.iconUrl = browResponse.related_question_url;
            extra.selected = needReturn;
            headerView.bindData(question, mGdExtJson, mApiParams, extra, browResponse.subject_tag,
                    browResponse.subject_url, browResponse.subject_id);
            if (!TextUtils.isEmpty(browResponse.subject_tag)) {
                mTitleBar.setSubject(browResponse.subject_tag, browResponse.subject_url, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        FeedCellUtils.sendActivityClick("answer_list", browResponse.subject_id);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * 新增或更新邀请卡片区域
     */
    private void showInviteCard(ArrayList<InviteUser> inviteLists) {
        // The card is inflated and bound to the invites only the first time; later calls reuse it
        // without rebinding before adding it as a footer.
        if (inviteCardView == null) {
            inviteCardView = (UserInviteCardView) ViewInflater.inflate(mRecyclerView, R.layout
                    .user_invite_card_view);
            inviteCardView.setApiParams(mApiParams);
            inviteCardView.bindInvites(inviteLists, mQuestionId, mGdExtJson, question.status);
        }
        mRecyclerView.addFooterView(inviteCardView);
    }

    private void showFoldAnswer() {
        // The fold view is inflated once; if inflation gives null, nothing is added. Its click is
        // bound to the question id on every call.
        if (foldAnswerView == null) {
            foldAnswerView = FoldAnswerUtils.inflateFoldView(mRecyclerView, R.layout.fold_answer_layout);
        }
        if (foldAnswerView == null) {
            return;
        }
        mRecyclerView.addFooterView(foldAnswerView);
        FoldAnswerUtils.bindFoldClick(foldAnswerView, question.qid, mGdExtJson, mApiParams);
    }

    /**
     * 底部写回答按钮
     */
    private void showWriteAnswerButton() {
        // The button is inflated once, takes its text from the app settings, and routes throttled
        // clicks to onWriteAnswerClick.
        if (this.writeAnswerView == null && mRecyclerView != null) {
            writeAnswerView = ViewInflater.inflate(mRecyclerView, R.layout.answer_action_layout);
            TextView writeAnswerBtn = (TextView) writeAnswerView.findViewById(R.id.answer_action_view);
            writeAnswerBtn.setText(AppData.inst().getAppSettings().getWdSettingHelper()
                    .getWriteAnswerBtnText());
            writeAnswerBtn.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    onWriteAnswerClick();
                }
            });
        }
        mRecyclerView.addFooterView(writeAnswerView);
        UIUtils.setViewVisibility(writeAnswerView, View.VISIBLE);
    }

    private void onWriteAnswerClick() {
        // Opens post_answer_url through the scheme converter when present, then logs
        // question_write_answer even when there is no question. For example, nice 2 and normal 5
        // give r_ans_num 2 and t_ans_num 7.
        if (!isFinishing() && isViewValid()) {
            if (question != null && !TextUtils.isEmpty(question.post_answer_url)) {
                String url = AppLinkRouterActivity.tryConvertScheme(question.post_answer_url);
                AppDownloadUtils.openAdsApp(getActivity(), url);
            }
            JSONObject jsonObject = StringParseUtils.parseJsonObject(mGdExtJson);
            if (question != null) {
                try {
                    jsonObject.put("r_ans_num", question.nice_ans_count);
                    jsonObject.put("t_ans_num", question.normal_ans_count + question.nice_ans_count);
                } catch (JSONException e) {
                    Logger.e("AnswerListFragment", e.getMessage());
                }
            }
            AppLogNewUtils.onEventV3("question_write_answer", jsonObject);
        }
    }

    @Override
    public void onDestroy() {
        // Removes this fragment's activity registration, releases invite card data and recorded
        // ids, and drops the cached activity.
        super.onDestroy();
        activityMap.remove(mQuestionId);
        if (inviteCardView != null) {
            inviteCardView.clearInvites();
        }
        if (answerIds != null) {
            answerIds.clear();
        }
        activity = null;
    }

    @Override
    public void onTitleBarRightBtnClick() {
        // Nothing happens until a response with a question has loaded. The share dialog gets a
        // delete callback and an edit listener.
        if (browResponse == null || browResponse.question == null) {
            return;
        }
        AppLogNewUtils.onEventV3("question_click_more", StringParseUtils.parseJsonObject(mGdExtJson));
        QuestionShareDialogHelper.showShareDialog(getActivity(), this.question, mGdExtJson, "question", 214,
                mApiParams, new Callback<SimpleApiResponse>() {
                    @Override
                    public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse>
                            response) {
                        // Ignores empty responses and responses that arrive after the fragment has
                        // started finishing.
                        if (response == null || response.body() == null || isFinishing()) {
                            return;
                        }
                        ToastUtils.showToast(activity, response.body().isApiOk() ? R.string.delete_success :
                                R.string.delete_fail);
                        // After a successful delete, a QuestionChangeEvent of type 1 with the
                        // question id is posted before the activity finishes.
                        if (response.body().isApiOk()) {
                            BusProvider.post(new QuestionChangeEvent(1,
                                    AnswerListFragment.this.question.qid));
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse> call, Throwable t) {
                        ToastUtils.showToast(activity, R.string.delete_fail);
                    }
                }, new EditRequestListener() {
                    @Override
                    public void onEditRequested() {
                        openEditQuestion();
                    }
                });
    }

    private void openEditQuestion() {
        // Reached only from the title-bar handler, which returns when browResponse.question is
        // null. The draft object is reused across edits, so when content is null its content
        // fields keep earlier values.
        Intent intent = new Intent(activity, TiWenActivity.class);
        if (questionDraft == null) {
            questionDraft = new QuestionDraft();
        }
        if (question.content != null) {
            questionDraft.mContent = question.content.text;
            questionDraft.mLargeImages = question.content.large_image_list;
            questionDraft.mThumbImages = question.content.thumb_image_list;
        }
        questionDraft.mQid = question.qid;
        questionDraft.mTitle = question.title;
        intent.putExtra("question_draft", questionDraft);
        // api_param is passed only when non-empty, after JsonParamUtils.replaceEnterFrom with
        // "question".
        if (!StringUtils.isEmpty(mApiParams)) {
            intent.putExtra("api_param", JsonParamUtils.replaceEnterFrom
                    (mApiParams, "question"));
        }
        startActivity(intent);
    }

    /**
     * The share dialog calls this when the user asks to edit the question.
     */
    public interface EditRequestListener {
        void onEditRequested();
    }

    @Override
    public int getAnswerListType() {
        // Tells the base fragment which list type to load; the question list uses 0.
        return 0;
    }

    @Override
    protected String getPageSource() {
        return "question";
    }

    @Override
    protected boolean isShowNoDataView() {
        // Empty results are handled by the footers and empty states here, so the base no-data view
        // is turned off.
        return false;
    }

    @Override
    protected boolean isShowAnswerToolBar() {
        // The toolbar needs can_answer above zero and a status of 0 or 4.
        return question != null && question.can_answer > 0 &&
                (question.status == 0 || question.status == 4);
    }

    private void recordAnswerIds(List<AnswerListInfo> list) {
        // The set is created even for an empty list, so a non-null answerIds tells
        // onNextAnswerSync that at least one load has finished.
        if (answerIds == null) {
            answerIds = new ArraySet<>();
        }
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (int i = 0, len = list.size(); i < len; i++) {
            AnswerListInfo info = list.get(i);
            if (info != null && info.answer != null) {
                answerIds.add(info.answer.ansid);
                // When the synced id appears more than once, highlightIndex ends on the last
                // match.
                if (!TextUtils.isEmpty(nextAnswerId) && TextUtils.equals(nextAnswerId, info.answer.ansid)) {
                    highlightIndex = i;
                }
            }
        }
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onAnswerChanged(@NotNullable AnswerChangeEvent event) {

        // Ignores events for other questions and events that arrive after the view is gone.
        if (isFinishing() || !isViewValid()) return;

        if (!TextUtils.equals(mQuestionId, event.mQuestionId)) return;

        // Type 0 adds an answer. The nice count goes up, the write button is hidden, and the new
        // answer is inserted at index 0 of both the adapter and the presenter.
        if (event.mEventType == 0) {
            question.nice_ans_count += 1;
            UIUtils.setViewVisibility(writeAnswerView, View.GONE);
            if (event.mAnswer != null) {
                AdapterItem item = null;
                if (mAdapter.getItemCount() > 0) {
                    AdapterItem temp = mAdapter.getItem(0);
                    if (temp == null || temp.data == null) {
                        // If the first item has no data, the method returns before the header
                        // count text is refreshed, although the count has already been
                        // incremented.
                        return;
                    }
                    AnswerListInfo info = new AnswerListInfo(event.mAnswer);
                    // The new item copies layout_type, show_lines, max_lines and cell_type from
                    // the current first item and uses the same binder class, so it looks like its
                    // neighbours.
                    info.layout_type = ((AnswerListInfo)temp.data).layout_type;
                    info.show_lines = ((AnswerListInfo) temp.data).show_lines;
                    info.max_lines = ((AnswerListInfo) temp.data).max_lines;
                    info.cell_type = ((AnswerListInfo) temp.data).cell_type;

                    if (temp instanceof AnswerListItemBinder) {
                        item = new AnswerListItemBinder(info, this);
                    } else if (temp instanceof LightAnswerListItemBinder) {
                        item = new LightAnswerListItemBinder(info, this);
                    }
                } else {
                    // An empty list gets the light binder with default layout fields.
                    item = new LightAnswerListItemBinder(new AnswerListInfo(event.mAnswer), this);
                }
                if (item !=null) {
                    mAdapter.addItem(0, item);
                    ((AnswerListPresenter) getPresenter()).addItem(0, (AnswerListInfo) item.data);
                    // The insertion shifts every existing index by one, so a recorded highlight
                    // moves from 3 to 4, for example.
                    if (highlightIndex >= 0) {
                        highlightIndex++;
                    }
                }
            }
        } else if (event.mEventType == 1) {
            List items = mAdapter.getItems();
            if (!CollectionUtils.isEmpty(items)) {
                int pos = -1;
                for (int i = 0, len = items.size(); i < len; i++) {
                    AdapterItem item = (AdapterItem) items.get(i);
                    AnswerListInfo info = (AnswerListInfo) item.data;
                    if (info != null && info.answer != null && TextUtils.equals(event.mAnswerId, info.answer.ansid)) {
                        pos = i;
                        break;
                    }
                }
                if (pos != -1) {
                    question.nice_ans_count -= 1;
                    // The adapter and the presenter are both trimmed at the same position so their
                    // indexes stay aligned.
                    mAdapter.removeRange(pos, 1);
                    ((AnswerListPresenter) getPresenter()).removeRange(pos, 1);
                    if (CollectionUtils.isEmpty(items)) {
                        mRecyclerView.removeItemDecoration(mDecoration);
                    }
                } else {
                    question.normal_ans_count -= 1;
                    // When the folded count reaches zero, the fold footer is hidden.
                    if (question.normal_ans_count == 0) {
                        UIUtils.setViewVisibility(foldAnswerView, View.GONE);
                    }
                }
            } else {
                question.normal_ans_count -= 1;
                if (question.normal_ans_count == 0) {
                    UIUtils.setViewVisibility(foldAnswerView, View.GONE);
                }
            }
        }
        if (headerView != null) {
            // The two counts are added as ints before being joined to the settings text, so nice 2
            // plus normal 3 gives "5" followed by that text.
            headerView.setAnswerCountText(question.nice_ans_count + question.normal_ans_count + AppData.inst().getAppSettings().getWdSettingHelper()
                    .getQuestionHeaderAnswerCountText());
        }
    }

    @Subscriber(mode = ThreadMode.UI)
    private void onNextAnswerSync(@NotNullable NextAnswerSyncEvent event) {
        // Acts only on non-empty answer ids for this question while the view is alive.
        if (isFinishing() || !isViewValid() || event == null) return;
        if (!TextUtils.equals(event.mQid, mQuestionId)) return;
        if (TextUtils.isEmpty(event.mAnswerId)) return;

        // The id is stored before the loaded check, so a later recordAnswerIds can still find its
        // index.
        nextAnswerId = event.mAnswerId;

        if (answerIds == null) {
            return;
        }
        // When the synced answer is not among the loaded ones, the presenter's loading is stopped.
        if (!answerIds.contains(nextAnswerId)) {
            if (getPresenter() != null) {
                ((AnswerListPresenter) getPresenter()).stopLoading();
            }
            return;
        }

        List<AnswerListInfo> temp = ((AnswerListPresenter) getPresenter()).getAnswerList();
        if (CollectionUtils.isEmpty(temp)) {
            return;
        }
        for (int i = 0, len = temp.size(); i < len; i++) {
            if (temp.get(i) != null && temp.get(i).answer != null && TextUtils.equals(nextAnswerId, temp.get(i)
                    .answer
                    .ansid)) {
                highlightIndex = i;
                // Header views come before the answers, so the adapter position is the list index
                // plus the header count.
                int scrollPos = i + mRecyclerView.getHeaderViewsCount();

                if (scrollPos < mRecyclerView.getAdapter().getItemCount() + mRecyclerView.getHeaderViewsCount()) {
                    if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset
                                (scrollPos, 0);
                    } else {
                        mRecyclerView.scrollToPosition(scrollPos);
                    }
                }
                break;
            }
        }
    }
}
