/*
 * Renders the header of a question's answer list: the title, a collapsible description, a sideways
 * thumbnail strip, concern tags, answer and follow counts, merge or redirect banners and an
 * optional linked subject entry. It also handles the bottom toolbar actions (share, follow toggle,
 * open a schema) and the write-answer click. onFinishInflate must run before bindData, because
 * every bind step dereferences the child views it looks up. bindData passes the question through a
 * fixed sequence of bind methods. The enterFrom, questionSource, followCount and isFollowing
 * fields it stores are later read by onToolBarItemClick, onWriteAnswerClick and toggleFollow. Each
 * ViewStub is inflated at most once and its result is cached in a field for later binds.
 */
package com.ss.android.wenda.list.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.ui.richtext.TTRichTextView;
import com.bytedance.article.common.ui.richtext.textwatcher.TTRichTextViewConfig;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.ui.WatermarkImageView;
import com.ss.android.article.base.util.TextViewUtils;
import com.ss.android.article.common.ThumbPreviewActivity;
import com.ss.android.article.common.bus.event.FollowStateChangeEvent;
import com.ss.android.article.common.utils.ImageMeasure;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.widget2.ItemSpacingDecoration;
import com.ss.android.article.wenda.widget2.SlideRecyclerView;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.answerlist.AnswerListExtra;
import com.ss.android.wenda.api.entity.answerlist.AnswerListToolBarModule;
import com.ss.android.wenda.api.entity.common.ConcernTag;
import com.ss.android.wenda.api.entity.common.ContentDesc;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.common.ShareInfo;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.list.AnswerListActivity;
import com.ss.android.wenda.list.ui.ShareDialog;
import com.ss.android.wenda.widget.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionHeaderView extends LinearLayout {
    private TextView titleView;
    private TTRichTextView descView;
    private SlideRecyclerView imageRecyclerView;// 可左右滑动的图片
    private RelativeLayout tagRootLayout;// tag包含如何添加话题根布局
    private View tagRootView;// tag包含布局
    private LinearLayout tagLayout;// tag
    private TextView modifyTagView;// 添加话题
    private View countView;// 回答数和关注数
    private TextView answerCountView;// 回答数
    private TextView followCountView;// 关注数

    private ViewStub subjectStub; // 关联主题入口按钮
    private View subjectView;// 关联主题入口按钮容器
    private TextView subjectTitleView;// 关联主题入口按钮标题

    /**
     * Seeded from question.follow_count in updateCounts, then moved by one after each confirmed
     * follow or unfollow, so the label updates without refetching the question.
     */
    private int followCount;// 关注数
    /**
     * Decides which request toggleFollow sends; it is flipped only inside a successful server
     * response.
     */
    private boolean isFollowing;// 是否已关注
    /**
     * Inflated on the first bind whose extra count is nonzero; the inflated container is kept in
     * answerListRedirectView and reused.
     */
    private ViewStub answerListRedirectStub; // 重定向
    private View answerListRedirectView;// 重定向

    private ViewStub originQuestionStub; // 原问题
    private View originQuestionView;// 原问题
    private TextView originQuestionTitle;// 原问题

    private ViewStub mainQuestionStub; // 主问题
    private View mainQuestionView;// 主问题
    private TextView mainQuestionTitle;// 主问题
    private TextView mergeReasonView;// 合并理由

    /**
     * Stored only when updateCounts gets past its status check, so for status 3 or 5 it keeps its
     * previous value (null on a fresh view); each logging call parses it anew into a JSONObject.
     */
    private String enterFrom;// 埋点参数（JSON）
    /**
     * Forwarded as the last argument of every follow and unfollow request.
     */
    private String questionSource;
    /**
     * Remembers the single spacing decoration added to the image strip, so repeated binds don't
     * stack extra spacing.
     */
    private ItemSpacingDecoration imageDecoration;

    public QuestionHeaderView(Context context) {
        super(context);
    }

    public QuestionHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.question_title);
        descView = (TTRichTextView) findViewById(R.id.question_desc);
        imageRecyclerView = (SlideRecyclerView) findViewById(R.id.image_recycler_view);
        tagRootLayout = (RelativeLayout) findViewById(R.id.tag_root_layout);
        tagRootView = findViewById(R.id.tag_root_view);
        tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
        modifyTagView = (TextView) findViewById(R.id.modify_tag_view);
        countView = findViewById(R.id.count_view);
        answerCountView = (TextView) findViewById(R.id.answer_count_view);
        followCountView = (TextView) findViewById(R.id.follow_count_view);
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        imageRecyclerView.setHasFixedSize(true);
        answerListRedirectStub = (ViewStub) findViewById(R.id.answer_list_redirect_question);
        subjectStub = (ViewStub) findViewById(R.id.subject_view);
    }

    /**
     * A null question leaves the view untouched. No later step sets tagRootLayout visible again,
     * so a hide done by bindRedirectQuestion (status 2) or bindSubject (non-empty subject) stays
     * in effect.
     */
    public void bindData(final Question question, String enterFrom, String questionSource, AnswerListExtra answerListExtra, String subject, String scheme, String subjectEventTag) {
        if (question == null) {
            return;
        }
        // The author's user_id string is compared with the current account id turned into a
        // string, e.g. 12345 becomes "12345"; a question without a user never counts as the
        // viewer's own.
        boolean my = question.user != null && TextUtils.equals(question.user.user_id, String.valueOf(SpipeData.getInstance().getUserId()));
        // Only the viewer's own question with status 3 is greyed out (colour c3 instead of c1 or
        // c2). Anyone else's status 3 question keeps normal colours, although updateCounts still
        // hides its counts.
        boolean deleted = my && question.status == 3;
        bindRedirectQuestion(answerListExtra);
        bindConcernTags(question);
        updateTitle(question, deleted);
        updateDesc(question, deleted, enterFrom);
        updateCounts(question, my, enterFrom, questionSource);
        bindSubject(subject, scheme, subjectEventTag);
    }

    /**
     * An empty title leaves whatever text and colour an earlier bind set.
     */
    private void updateTitle(Question question, boolean deleted) {
        if (!TextUtils.isEmpty(question.title)) {
            titleView.setText(question.title);
            titleView.setTextColor(ContextCompat.getColor(getContext(), deleted ? R.color.c3 : R.color.c1));
        }
    }

    /**
     * Text and images are toggled independently, so a question with images but no text shows only
     * the strip, and the reverse.
     */
    private void updateDesc(Question question, boolean deleted, final String enterFrom) {
        if (question.content != null && !TextUtils.isEmpty(question.content.text)) {
            setDescription(question.content.text, deleted, enterFrom);
            UIUtils.setViewVisibility(descView, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(descView, View.GONE);
        }

        if (question.content != null && !CollectionUtils.isEmpty(question.content.thumb_image_list)) {
            bindImages(question.content, enterFrom);
            UIUtils.setViewVisibility(imageRecyclerView, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(imageRecyclerView, View.GONE);
        }
    }

    /**
     * The extra's count works as a mode switch: a null extra or 0 hides the banner, 1 shows the
     * main-question block with a merge-reason link, and 2 shows the origin-question block. Any
     * other value inflates the container but attaches no item and no click handler.
     */
    private void bindRedirectQuestion(final AnswerListExtra answerListExtra) {
        int status = answerListExtra == null ? 0 : answerListExtra.count;
        if (status == 0) {
            UIUtils.setViewVisibility(answerListRedirectView, GONE);
            return;
        }
        if (answerListRedirectView == null) {
            answerListRedirectView = answerListRedirectStub.inflate();
        }
        View itemView = null;
        if (status == 1) {
            if (mainQuestionView == null) {
                mainQuestionStub = (ViewStub) answerListRedirectView.findViewById(R.id.answer_list_main_question);
                mainQuestionView = mainQuestionStub.inflate();
                mainQuestionTitle = (TextView) mainQuestionView.findViewById(R.id.question_title);
                mergeReasonView = (TextView) mainQuestionView.findViewById(R.id.question_merge_reason);
            }
            itemView = mainQuestionView;
            mainQuestionTitle.setText(answerListExtra.title);
            // The merge-reason text opens answerListExtra.schema, separately from the whole-item
            // click below, which uses iconUrl.
            mergeReasonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppDownloadUtils.openAdsApp(view.getContext(), answerListExtra.schema);
                }
            });
        } else if (status == 2) {
            if (originQuestionView == null) {
                originQuestionStub = (ViewStub) answerListRedirectView.findViewById(R.id.answer_list_origin_question);
                originQuestionView = originQuestionStub.inflate();
                originQuestionTitle = (TextView) originQuestionView.findViewById(R.id.question_title);
                // The tag area is hidden only at the moment the origin block is first inflated.
                UIUtils.setViewVisibility(tagRootLayout, GONE);
            }
            itemView = originQuestionView;
            originQuestionTitle.setText(answerListExtra.title);
        }
        if (itemView != null) {
            // When the extra is marked selected, a tap finishes the hosting activity instead of
            // opening another page. Otherwise it opens iconUrl with need_return=1 added as a query
            // parameter.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (answerListExtra.selected) {
                        Activity activity = ViewUtils.getActivity(view);
                        if (activity != null) {
                            activity.finish();
                        }
                        return;
                    }
                    UrlBuilder urlBuilder = new UrlBuilder(answerListExtra.iconUrl);
                    urlBuilder.addParam("need_return", 1);
                    AppDownloadUtils.openAdsApp(view.getContext(), urlBuilder.build());

                }
            });
        }
    }

    private void setDescription(String desc, boolean deleted, final String enterFrom) {
        // The line limit comes from server-driven settings, and the same value is used as both the
        // max and the default line count.
        int maxLines = AppData.getInstance().getAppSettings().getWdSettingHelper().getHeaderQuestionMaxLine();
        descView.setLineSpacing(0f, 1.1f);
        descView.setMaxLines(maxLines);
        descView.setDefaultLines(maxLines);
        descView.setTextColorRes(deleted ? R.color.c3 : R.color.c2);
        // The description is formatted into the question_desc_prefix string resource, so the
        // measured text includes the prefix.
        final String textToDisplay = getContext().getString(R.string.question_desc_prefix, desc);
        // Measures against the screen width minus both horizontal margins, e.g. a 1080 px screen
        // with 30 px margins gives 1020 px. The StaticLayout built at that width provides the line
        // count the rich text view uses to decide where to ellipsize.
        final int expectedWidth = UIUtils.getScreenWidth(getContext()) - 2 * getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin);
        StaticLayout staticLayout = TextViewUtils.createStaticLayout(textToDisplay, descView, expectedWidth);
        final TTRichTextViewConfig config = new TTRichTextViewConfig().setProcessRichContent(true).setStaticLayout(staticLayout).setLineCount(staticLayout.getLineCount()).setExpectedWidth(expectedWidth).setJustEllipsize(false);
        descView.setOnEllipsisTextClickListener(new TTRichTextView.OnEllipsisTextClickListener() {
            @Override
            public void onEllipsisClick() {
                // Raising both limits to Integer.MAX_VALUE and setting the same text and config
                // again expands the description fully; the unfold event is then logged with the
                // enterFrom parameters.
                descView.setDefaultLines(Integer.MAX_VALUE);
                descView.setMaxLines(Integer.MAX_VALUE);
                descView.setText(textToDisplay, null, config);
                AppLogNewUtils.onEventV3("question_unfold_question", StringParseUtils.parseJsonObject(enterFrom));
            }
        });
        descView.setText(textToDisplay, null, config);
    }

    /**
     * Handles three cases from can_edit_tag and the tag list. If editable, the add-topic button is
     * shown, aligned right beside existing tags or left when there are none. If not editable but
     * tags exist, only the button is hidden. If not editable and there are no tags, the button's
     * parent is hidden and the method returns early.
     */
    private void bindConcernTags(Question question) {
        boolean tagsExist = !CollectionUtils.isEmpty(question.concern_tag_list);

        if (question.can_edit_tag > 0) {
            RelativeLayout.LayoutParams modifyTagLp = (RelativeLayout.LayoutParams) modifyTagView.getLayoutParams();
            if (tagsExist) {
                modifyTagLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                modifyTagLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            modifyTagView.setLayoutParams(modifyTagLp);
            UIUtils.setViewVisibility(modifyTagView, View.VISIBLE);
            modifyTagView.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                }
            });
        } else {
            if (tagsExist) {// 有话题但不能编辑，隐藏"添加话题"
                UIUtils.setViewVisibility(modifyTagView, View.GONE);
            } else {
                // 隐藏整个布局
                UIUtils.setViewVisibility((View) modifyTagView.getParent(), View.GONE);
                return;
            }
        }

        if (!tagsExist) {
            UIUtils.setViewVisibility(tagRootView, View.GONE);
            return;
        } else {
            List<ConcernTag> tagList = question.concern_tag_list;
            // Tag views are created only while tagLayout is empty. On later binds the existing
            // children just get their background reapplied, so their text keeps what the first
            // bind set.
            int childCount = tagLayout.getChildCount();
            if (childCount == 0) {
                for (ConcernTag tag : tagList) {
                    final TextView subView = createTagView(tagLayout.getContext(), tag.name);
                    // Dropping font padding removes the extra space above and below the glyphs, so
                    // the text sits evenly inside the tag background.
                    subView.setIncludeFontPadding(false);
                    setTagBackground(subView);
                    tagLayout.addView(subView);
                }
            } else {
                for (int i = 0; i < childCount; i++) {
                    View subView = tagLayout.getChildAt(i);
                    if (subView != null && subView instanceof TextView) {
                        setTagBackground((TextView) subView);
                    }
                }
            }
        }
    }

    /**
     * 绑定关联的主题入口
     */
    private void bindSubject(String title, final String scheme, final String eventTag) {
        // The stub is inflated on the first call whether or not a title is given, so subjectView
        // exists afterwards even when hidden. The stub null check covers layouts without that
        // stub.
        if (subjectView == null && subjectStub != null) {
            subjectView = subjectStub.inflate();
            subjectTitleView = (TextView) subjectView.findViewById(R.id.subject_title_view);
        }

        if (TextUtils.isEmpty(title)) {
            UIUtils.setViewVisibility(subjectView, View.GONE);
            return;
        }
        // A non-empty subject replaces the tag area: the entry is shown and tagRootLayout is
        // hidden. A click opens the scheme and reports an activity click under answer_list with
        // the given event tag.
        UIUtils.setTxtAndAdjustVisible(subjectTitleView, title);
        subjectTitleView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                AdsAppActivity.startAdsAppActivity(getContext(), scheme, null);
                FeedCellUtils.sendActivityClick("answer_list", eventTag);
            }
        });

        UIUtils.setViewVisibility(subjectView, View.VISIBLE);
        UIUtils.setViewVisibility(tagRootLayout, View.GONE);
    }

    /**
     * 主题入口的高度（含上边距）
     */
    public int getSubjectViewHeight() {
        // Adds the view's current height and, only when its params carry margins, the top margin;
        // e.g. 120 px tall with a 20 px top margin returns 140. Returns 0 if the subject view was
        // never inflated.
        int h = 0;
        if (null != subjectView) {
            h += subjectView.getHeight();
            if (subjectView.getLayoutParams() instanceof MarginLayoutParams) {
                h += ((MarginLayoutParams) subjectView.getLayoutParams()).topMargin;
            }
        }
        return h;
    }

    private void setTagBackground(TextView subView) {
        // A null view is ignored, so callers may pass a child that failed the TextView check.
        if (subView == null) {
            return;
        }

        subView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.question_tag_bg));
    }

    private void updateCounts(Question question, boolean my, final String enterFrom, final String questionSource) {
        // Status 3 or 5 hides the counts and returns before enterFrom, questionSource, followCount
        // or isFollowing are stored, so later toolbar actions run with whatever those fields held
        // before.
        if (question.status == 5 || question.status == 3) {
            UIUtils.setViewVisibility(countView, View.GONE);
            return;
        }
        this.enterFrom = enterFrom;
        this.questionSource = questionSource;
        UIUtils.setViewVisibility(countView, View.VISIBLE);
        // The answer count adds nice and normal answers, e.g. 3 + 7 gives 10, followed by the
        // suffix text from settings.
        int answerCount = question.nice_ans_count + question.normal_ans_count;
        String headerAnswerCountText = AppData.getInstance().getAppSettings().getWdSettingHelper().getQuestionHeaderAnswerCountText();
        answerCountView.setText(answerCount + headerAnswerCountText);

        followCount = question.follow_count;
        isFollowing = question.is_follow > 0;
        // With fewer than one follower the no-follow string is shown; otherwise the count is
        // formatted into wd_follow_count.
        if (followCount < 1) {
            followCountView.setText(R.string.question_no_follow);
        } else {
            followCountView.setText(getContext().getString(R.string.wd_follow_count, followCount));
        }
    }

    private void updateFavorIcon(boolean isFollowing, View toolbarItemView, AnswerListToolBarModule toolBarModule) {
        // Swaps the toolbar item's label, colour selector and icon URL between the followed and
        // unfollowed looks. It returns quietly if the item lacks the icon_tv or icon_img children.
        if (toolbarItemView == null || toolBarModule == null) {
            return;
        }
        TextView tv = (TextView) toolbarItemView.findViewById(R.id.icon_tv);
        AsyncImageView img = (AsyncImageView) toolbarItemView.findViewById(R.id.icon_img);
        if (tv == null || img == null) {
            return;
        }
        tv.setText(getResources().getString(isFollowing ? R.string.question_favored_text : R.string.question_favor_text));
        tv.setTextColor(getResources().getColorStateList(isFollowing ? R.color.c8_selector : R.color.c3_selector));
        img.setUrl(isFollowing ? toolBarModule.select_icon_url : toolBarModule.unselect_icon_url);
    }

    public void setAnswerCountText(String countText) {
        // Overrides the count text written by updateCounts; null or empty text is ignored and the
        // old text stays.
        if (!TextUtils.isEmpty(countText)) {
            answerCountView.setText(countText);
        }
    }

    /**
     * 底部ToolBar按钮点击
     */
    public void onToolBarItemClick(final AnswerListToolBarModule toolBarModule, final Question question, final View anchor, ShareInfo shareInfo) {

        // Dispatches on icon_type: 3 opens the share dialog, 2 toggles follow, and every other
        // value opens the module's schema, with type 1 also logging an invite event. It relies on
        // the enterFrom and questionSource that bindData stored, so it is meant to run after a
        // bind.
        if (toolBarModule.icon_type == 3) {// 分享
            AppLogNewUtils.onEventV3("question_click_share_money", StringParseUtils.parseJsonObject(enterFrom));
            ShareDialog shareDialog = new ShareDialog(ViewUtils.getActivity(this), question, enterFrom, shareInfo);
            shareDialog.show();
        } else if (toolBarModule.icon_type == 2) {// 关注
            toggleFollow(anchor, question.qid, enterFrom, questionSource, toolBarModule);
        } else {
            if (toolBarModule.icon_type == 1) {// 邀请回答
                AppLogNewUtils.onEventV3("question_invite", StringParseUtils.parseJsonObject(enterFrom));
            }
            AdsAppActivity.startAdsAppActivity(getContext(), toolBarModule.schema, null);
        }
    }

    /**
     * 点击写回答
     */
    public void onWriteAnswerClick(Question question) {
        if (question == null) {
            return;
        }
        // The answer counts are added to the stored enterFrom parameters, e.g. 2 nice and 5 normal
        // answers log r_ans_num 2 and t_ans_num 7, before the post-answer URL is opened.
        JSONObject jsonObject = StringParseUtils.parseJsonObject(enterFrom);
        try {
            jsonObject.put("r_ans_num", question.nice_ans_count);
            jsonObject.put("t_ans_num", question.nice_ans_count + question.normal_ans_count);
        } catch (JSONException e) {
        }
        AppLogNewUtils.onEventV3("question_write_answer", jsonObject);
        AdsAppActivity.startAdsAppActivity(getContext(), question.post_answer_url, null);
    }


    private void toggleFollow(final View anchor, String qid, final String enterFrom, String questionSource, final AnswerListToolBarModule toolBarModule) {
        // The follow toggle needs the anchor's activity to be an AppCompatActivity and a non-empty
        // qid; otherwise nothing happens. Without a network only a toast is shown and no request
        // is sent.
        final Activity activity = ViewUtils.getActivity(anchor);
        if (!(activity instanceof AppCompatActivity) || TextUtils.isEmpty(qid)) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(anchor.getContext())) {
            ToastUtils.showToast(anchor.getContext(), R.string.error_no_network);
            return;
        }
        // The event parameters come from the stored field enterFrom, not from the parameter of the
        // same name, with group_id set to the question id.
        JSONObject jsonObject = StringParseUtils.parseJsonObject(this.enterFrom);
        try {
            jsonObject.put("group_id", qid);
        } catch (JSONException e) {
        }
        // When already following, an unfollow request is sent (flag 0); otherwise a follow request
        // (flag 1). Both callbacks ignore a null response or a finishing activity, toast a generic
        // error on a null body, and show the server's err_tips when the API reports failure.
        if (isFollowing) {
            AppLogNewUtils.onEventV3("unconcern_wenda_question", jsonObject);
            WendaApiCalls.repinAnswer(qid, "", 0, new Callback<SimpleApiResponse<Void>>() {
                @Override
                public void onResponse(Call<SimpleApiResponse<Void>> call, SsResponse<SimpleApiResponse<Void>> response) {
                    if (response == null) {
                        return;
                    }
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    SimpleApiResponse<Void> sar = response.body();
                    if (sar == null) {
                        ToastUtils.showToast(activity, R.string.wd_action_error_text);
                        return;
                    }
                    if (!sar.isApiOk()) {
                        ToastUtils.showToast(activity, sar.err_tips);
                        return;
                    }
                    // Only after the server succeeds is local state changed. The count drops by
                    // one and the label falls back to the no-follow text at zero, e.g. 1 follower
                    // becomes 0. A FollowStateChangeEvent is then posted on the bus for other
                    // listeners.
                    isFollowing = false;
                    followCount--;
                    updateFavorIcon(false, anchor, toolBarModule);
                    if (followCount < 1) {
                        followCountView.setText(R.string.question_no_follow);
                    } else {
                        followCountView.setText(getContext().getString(R.string.wd_follow_count, followCount));
                    }
                    BusProvider.post(new FollowStateChangeEvent());
                }

                @Override
                public void onFailure(Call<SimpleApiResponse<Void>> call, Throwable throwable) {
                    ToastUtils.showToast(activity, R.string.wd_action_error_text);
                }
            }, questionSource);
        } else {
            AppLogNewUtils.onEventV3("concern_wenda_question", jsonObject);
            WendaApiCalls.repinAnswer(qid, "", 1, new Callback<SimpleApiResponse<Void>>() {
                @Override
                public void onResponse(Call<SimpleApiResponse<Void>> call, SsResponse<SimpleApiResponse<Void>> response) {
                    if (response == null) {
                        return;
                    }
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    SimpleApiResponse<Void> sar = response.body();
                    if (sar == null) {
                        ToastUtils.showToast(activity, R.string.wd_action_error_text);
                        return;
                    }
                    if (!sar.isApiOk()) {
                        ToastUtils.showToast(activity, sar.err_tips);
                        return;
                    }
                    // After a follow the count is at least 1 whenever it started at 0 or more, so
                    // the formatted count string is used directly.
                    isFollowing = true;
                    followCount++;
                    updateFavorIcon(true, anchor, toolBarModule);
                    followCountView.setText(getContext().getString(R.string.wd_follow_count, followCount));
                    BusProvider.post(new FollowStateChangeEvent());
                }

                @Override
                public void onFailure(Call<SimpleApiResponse<Void>> call, Throwable throwable) {
                    ToastUtils.showToast(activity, R.string.wd_action_error_text);
                }
            }, questionSource);
        }
    }

    //////////////////////////////////////////////////////图片查看////////////////////////////////

    private void bindImages(ContentDesc contentDesc, String eventRefer) {
        // A fresh adapter is set on every bind. The decoration is added only the first time,
        // because adding it again would double the spacing between thumbnails.
        if (contentDesc == null) {
            return;
        }
        ThumbImageAdapter adapter = new ThumbImageAdapter(getContext(), contentDesc.thumb_image_list, contentDesc.large_image_list, eventRefer);
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.padding5), getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin), 1);
        imageRecyclerView.setAdapter(adapter);
        if (imageDecoration == null) {
            imageDecoration = decoration;
            imageRecyclerView.addItemDecoration(decoration);
        }
    }

    public static TextView createTagView(Context context, String text) {
        // Returns null for a null context. The text size is applied in raw pixels from a dimension
        // resource, so it is not scaled a second time.
        if (context == null) {
            return null;
        }
        TextView tagView = new TextView(context);
        tagView.setText(text);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.small_text_size_12));
        tagView.setTextColor(ContextCompat.getColor(context, R.color.c3));
        tagView.setGravity(Gravity.CENTER);
        TagFlowLayout.TagLayoutParams tagLayoutParams = new TagFlowLayout.TagLayoutParams(TagFlowLayout.TagLayoutParams.WRAP_CONTENT, TagFlowLayout.TagLayoutParams.WRAP_CONTENT);
        tagView.setLayoutParams(tagLayoutParams);
        return tagView;
    }

    /**
     * Holds the watermark-capable image view with id image from each thumbnail item.
     */
    class ThumbViewHolder extends RecyclerView.ViewHolder {
        public WatermarkImageView imageView;

        public ThumbViewHolder(View view) {
            super(view);
            imageView = (WatermarkImageView) view.findViewById(R.id.image);
        }
    }

    /**
     * Binds thumbnails and acts as the click listener for every image, reading the position from
     * the tag stored under R.id.image. Clicks open the large-image list when present, otherwise
     * the thumbnails, at the same index.
     */
    class ThumbImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private Context context;
        private ArrayList<Image> largeImages;
        private ArrayList<Image> thumbImages;
        private String eventTag;

        public ThumbImageAdapter(Context context, ArrayList<Image> thumbImages, ArrayList<Image> largeImages, String eventTag) {
            this.context = context;
            this.thumbImages = thumbImages;
            this.largeImages = largeImages;
            this.eventTag = eventTag;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View inflate = LayoutInflater.from(context).inflate(R.layout.thumb_image_item, parent, false);
            return new ThumbViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbViewHolder holder = (ThumbViewHolder) viewHolder;
            if (holder == null || holder.imageView == null) {
                return;
            }
            holder.itemView.setTag(viewHolder);
            // Holders are recycled, so the watermark flag is reset to 0 before any GIF or
            // long-image marking. Each image is forced to a square of image_width pixels, and
            // local images are decoded at that size.
            holder.imageView.setWatermarkFlag(0);
            int imageSize = context.getResources().getDimensionPixelOffset(R.dimen.image_width);
            holder.imageView.getLayoutParams().width = imageSize;
            holder.imageView.getLayoutParams().height = imageSize;
            Image image = thumbImages.get(position);
            if (image.isLocal()) {
                holder.imageView.setImageForLocal(image, imageSize, imageSize);
            } else {
                holder.imageView.setImage(image);
            }
            holder.imageView.setTag(R.id.image, position);
            holder.imageView.setOnClickListener(this);

            if (image.isGif()) {
                holder.imageView.setWatermarkFlag(2);
                holder.imageView.setWatermarkText(context.getString(R.string.gif_image_overlay));
            }
            // The long-image check runs after the GIF check, so a long GIF shows the long-image
            // label.
            if (ImageMeasure.isLongImage(image)) {
                holder.imageView.setWatermarkFlag(2);
                holder.imageView.setWatermarkText(context.getString(R.string.large_image_overlay));
            }
        }

        @Override
        public int getItemCount() {
            // A null thumbnail list yields zero items, so onBindViewHolder is never reached with
            // it.
            return thumbImages != null ? thumbImages.size() : 0;
        }

        @Override
        public void onClick(View view) {
            // Before the preview starts, sliding is turned off via setAllowSlide(false) when the
            // host is an AnswerListActivity. The click is logged with action "click" and the
            // tapped index added to the event tag parameters.
            int position = (Integer) view.getTag(R.id.image);
            Activity activity = ViewUtils.getActivity(view);
            if (activity instanceof AnswerListActivity) {
                AnswerListActivity feedDetailActivity = (AnswerListActivity) activity;
                feedDetailActivity.setAllowSlide(false);
            }
            JSONObject extra = StringParseUtils.parseJsonObject(eventTag);
            try {
                extra.put("action", "click");
                extra.put("index", position);
            } catch (JSONException e) {
                Logger.e(e.getMessage());
            }
            // Falls back to the thumbnails when no large images exist, so the index stays valid
            // for the list handed to the preview.
            ArrayList<Image> images = CollectionUtils.isEmpty(largeImages) ? thumbImages : largeImages;
            ThumbPreviewActivity.startActivity(context, images, position, "question_photo_view", extra.toString());
            AppLogNewUtils.onEventV3("question_photo_view", extra);
        }

    }

}
