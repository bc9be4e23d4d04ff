/*
 * Fills one Q&A feed row (question title, answer abstract, status banner, info header,
 * recommendation layer) from a FeedCell and wires its clicks to schema URLs. onFinishInflate must
 * run before bind, because bind and unbind use the child views it looks up. bind reads the cell
 * through helpers that branch on cell_type, picks card, simplified and show-mode styling, and then
 * calls the subclass hook bindFeedCell. Every schema click listener reads its target URL from the
 * clicked view's R.id.schema tag, so bind stores those tags and unbind clears them. The
 * feedContext saved by bind is shared by isQaFeed, isSimpleMode, status binding and the more-click
 * listener.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Comment;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.WendaImage;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFeedItemView extends ImpressionLinearLayout implements FeedItemView {

    private static final String LOG_TAG = "";

    protected TextView titleView;
    protected TextView descView;

    protected InfoLayout infoLayout;
    protected RecommendLayout recommendLayout;
    protected QueAnsStatusLayout statusLayout;

    // 外层容器
    protected View contentView;

    // 被回答的问答数量
    protected TextView referenceCountView;

    /**
     * Set on each successful bind and null before the first one; while it is null, isQaFeed and
     * isSimpleMode return false and the more-click listener does nothing.
     */
    protected FeedVisibilityListener feedContext;

    public BaseFeedItemView(Context context) {
        super(context);
    }

    public BaseFeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child lookups by id; infoLayout, recommendLayout and statusLayout are null-checked wherever
     * they are used, but titleView and contentView are used without checks in bind and unbind, so
     * those ids must exist in every layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.feed_question_title);
        descView = (TextView) findViewById(R.id.feed_answer_desc);
        infoLayout = (InfoLayout) findViewById(R.id.feed_info_view);
        recommendLayout = (RecommendLayout) findViewById(R.id.feed_recommend_layout);
        statusLayout = (QueAnsStatusLayout) findViewById(R.id.feed_status_layout);
        contentView = findViewById(R.id.content_view);
        referenceCountView = (TextView) findViewById(R.id.reference_answer_count_view);
    }

    @Override
    public void bind(FeedVisibilityListener context, FeedCell feedCell, int position, int sourcePos) {

        // A null context or cell hides the whole row and returns before any tag or listener is
        // set.
        if (context == null || feedCell == null) {
            UIUtils.setViewVisibility(this, View.GONE);
            return;
        }

        // 设置FeedCell
        setTag(R.id.tag_bind_data, feedCell);
        // Must be assigned before isQaFeed and isSimpleMode below, because both read this field.
        feedContext = context;

        Question question = FeedCellUtils.getQuestion(feedCell);
        // Returns after storing the tag and context but before setting visibility, so the row
        // keeps its previous visibility and the content from its last binding.
        if (question == null) {
            return;
        }

        UIUtils.setViewVisibility(this, View.VISIBLE);
        Answer answer = FeedCellUtils.getAnswer(feedCell);

        // Card padding is set only in this branch and never reset otherwise, so a recycled row
        // keeps whatever padding it was given last.
        boolean isCardLayout = isQaFeed() || feedCell.cell_type == 256;
        if (isCardLayout) {
            int margin = getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin);
            int paddingTop = getResources().getDimensionPixelOffset(R.dimen.padding12);
            int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.answer_tab_card_margin_bottom);
            setPadding(margin, paddingTop, margin, paddingBottom);
        }

        boolean hasBanner = hasStatusBanner(feedCell, question, answer);

        // Runs after the card padding, so in simplified mode it overrides it; the top padding
        // drops to 0 when a status banner will be shown above the content.
        boolean shouldViewSimplify = isSimpleMode();
        if (shouldViewSimplify) {
            int horizonMargin = getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin);
            int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin);
            setPadding(horizonMargin, hasBanner ? 0 : paddingBottom, horizonMargin, paddingBottom);
        }

        bindStatus(feedCell.cell_id, question, answer, feedCell.cell_type);

        // Only 0 and 1 change contentView styling in applyShowMode; any other value leaves the
        // previous background and padding in place.
        int showMode = getShowMode(feedCell);
        // 设置展现模式
        applyShowMode(showMode);

        // 标题
        UIUtils.setText(titleView,question.title);
        // Cells already read (readTimeStamp > 0) get colour c3 instead of c1.
        titleView.setTextColor(
                feedCell.readTimeStamp > 0 ? ContextCompat.getColor(getContext(), R.color.c3)
                        : ContextCompat.getColor(getContext(), R.color.c1));

        // 答案简介
        bindAnswerDesc(feedCell, answer);

        // 推荐
        bindRecommend(feedCell, question.qid, answer == null ? "" : answer.ansid, context);

        // 子类绑定和FeedCell相关数据
        bindFeedCell(feedCell, position, sourcePos);

        int answerLabelStyle = getLabelStyle(feedCell);
        Comment comment = FeedCellUtils.getComment(feedCell);
        // Runs after the subclass hook, so info binding sees any state that bindFeedCell has set.
        bindInfo(feedCell.readTimeStamp > 0, isCardLayout, shouldViewSimplify, question, answer, comment, answerLabelStyle);

        // Simplified mode hides the dislike control instead of binding its click action.
        if (shouldViewSimplify) {
            initHelper();
        } else {
            bindInfoAction(position, question.qid, answer);
        }

        setTitleMargins(feedCell.displayType, isCardLayout);

        // In full-card mode the whole content area opens the default schema; the title is made
        // non-clickable so that taps on it reach the content view's listener.
        if (showMode == 1) {
            contentView.setTag(R.id.schema, getSchema(0, feedCell));
            contentView.setOnClickListener(createSchemaClickListener(1));
            titleView.setClickable(false);
        } else {
            // 非全卡片时内容区域不可点击
            contentView.setClickable(false);

            // if half card  or no card
            String questionTitleSchema =  !TextUtils.isEmpty(question.question_list_schema) ?
                    question.question_list_schema : getSchema(0, feedCell);
            // The title prefers the question's question_list_schema and falls back to the default
            // schema; it is wired only outside simplified mode, and unbind clears it under the
            // same condition.
            if (!shouldViewSimplify) {
                titleView.setTag(R.id.schema, questionTitleSchema);
                titleView.setTag(R.id.tag_bind_data, feedCell); // 保存feedcell数据
                titleView.setOnClickListener(createSchemaClickListener(1));
            }
        }

        // 绑定自身的schema
        setTag(R.id.schema, getSchema(showMode, feedCell));

        // The row opens getSchema(showMode, ...): for show mode 1 that is
        // answer_layer_struct.schema, for 0 the schema chosen by cell_type.
        setClickable(true);
        setOnClickListener(createSchemaClickListener(1));

        // The impression is registered only when both the manager and the group are available;
        // otherwise the row is not tracked.
        if (feedContext != null && feedContext.getImpressionManager() != null && feedContext.getImpressionGroup() != null) {

            feedContext.getImpressionManager().bindImpression(feedContext.getImpressionGroup(), feedCell, this);

        }
    }

    /**
     * Subclass hook, called after the title, abstract and recommendation are bound and before the
     * info header.
     */
    abstract public void bindFeedCell(FeedCell feedCell, int position, int sourcePos);

    protected void bindStatus(long cellId, Question question, Answer answer, int cellType) {
        if (statusLayout != null) {
            statusLayout.bindStatus(feedContext, cellId, question, answer, cellType);
        }
    }

    protected WendaImage getWendaImage(FeedCell feedCell) {
        if (feedCell == null) {
            return null;
        }
        // Cell type 36 takes the image from the answer's extra, 256 from the question cell; any
        // other type, or a missing sub-object, gives null.
        if (feedCell.cell_type == 36 && feedCell.answer_cell != null && feedCell.answer_cell.extra != null) {
            return feedCell.answer_cell.extra.wenda_image;
        }
        if (feedCell.cell_type == 256 && feedCell.question_cell != null) {
            return feedCell.question_cell.extra_image;
        }
        return null;
    }

    /**
     * Reads show_mode from the answer extra (type 36) or the video extra (type 266); a null cell,
     * other types or missing extras give 0, the no-card mode.
     */
    protected int getShowMode(FeedCell feedCell) {
        if (feedCell == null) {
            return 0;
        }
        if (feedCell.cell_type == 36 &&
                feedCell.answer_cell != null &&
                feedCell.answer_cell.extra != null) {
            return feedCell.answer_cell.extra.show_mode;
        } else if (feedCell.cell_type == 266 &&
                feedCell.video_cell != null &&
                feedCell.video_cell.video_cell_extra != null) {
            return feedCell.video_cell.video_cell_extra.show_mode;
        }
        return 0;
    }

    /**
     * 是否需要展示状态栏，
     * 条件1，问题类型的cell且问题状态不为0
     * 条件2，回答状态不为1
     * 条件3，回答有收益
     */
    protected boolean hasStatusBanner(FeedCell feedCell, Question question, Answer answer) {
        // question must be non-null; bind only calls this after checking it. Example: an answer
        // with status 1 and profit amount 5 still returns true through the third condition.
        return (feedCell.cell_type == 256 && question.status != 0)
                || (answer != null && answer.status != 1)
                || (answer != null && answer.answer_profit != null && answer.answer_profit.amount > 0);
    }

    protected void initHelper() {
        if (infoLayout != null) {
            infoLayout.hideDislike();
        }
    }

    /**
     * Same type 36 / 266 branching as getShowMode; any other case returns label style 0.
     */
    protected int getLabelStyle(FeedCell feedCell) {
        if (feedCell == null) {
            return 0;
        }
        if (feedCell.cell_type == 36 &&
                feedCell.answer_cell != null &&
                feedCell.answer_cell.extra != null) {
            return feedCell.answer_cell.extra.answer_cell_label_style;
        } else if (feedCell.cell_type == 266 &&
                feedCell.video_cell != null &&
                feedCell.video_cell.video_cell_extra != null) {
            return feedCell.video_cell.video_cell_extra.answer_cell_label_style;
        }
        return 0;
    }

    /**
     * True only when the matching extra's is_content_show_uname is non-zero; a null cell or other
     * types give false.
     */
    protected boolean showUserName(FeedCell feedCell) {
        if (feedCell == null) {
            return false;
        }
        if (feedCell.cell_type == 36 &&
                feedCell.answer_cell != null &&
                feedCell.answer_cell.extra != null) {
            return feedCell.answer_cell.extra.is_content_show_uname != 0;
        } else if (feedCell.cell_type == 266 &&
                feedCell.video_cell != null &&
                feedCell.video_cell.video_cell_extra != null) {
            return feedCell.video_cell.video_cell_extra.is_content_show_uname != 0;
        }
        return false;
    }


    /**
     * 根据不同的类型获取不同的跳转url
     *
     * @param type     0 默认跳转，1 answer_layer_struct中的跳转
     */
    protected String getSchema(int type, FeedCell feedCell) {
        // Type 1 ignores cell_type and reads answer_layer_struct; every other type falls through
        // to the per-cell-type default: the answer extra schema (36), the question list schema
        // (256) or the video question title schema (266), else null.
        if (feedCell == null) {
            return null;
        }
        if (type == 1) {
            return feedCell.answer_layer_struct != null ? feedCell.answer_layer_struct.schema : null;
        }

        if (feedCell.cell_type == 36 &&
                feedCell.answer_cell != null &&
                feedCell.answer_cell.extra != null) {
            return feedCell.answer_cell.extra.schema;
        } else if (feedCell.cell_type == 256 &&
                feedCell.question_cell != null && feedCell.question_cell.question != null) {
            return feedCell.question_cell.question.question_list_schema;
        } else if (feedCell.cell_type == 266
                && feedCell.video_cell != null && feedCell.video_cell.video_cell_extra != null) {
            return feedCell.video_cell.video_cell_extra.question_title_schema;
        }
        return null;
    }


    /**
     * False in the Q&A category feed or when there is no answer or abstract; otherwise the
     * show_answer flag of the matching extra decides, with other cell types giving false.
     */
    protected boolean shouldShowAbstract(FeedCell feedCell) {
        if (feedCell == null || isQaFeed()) {
            return false;
        }
        Answer answer = FeedCellUtils.getAnswer(feedCell);
        if (answer == null || TextUtils.isEmpty(answer.abstract_text)) {
            return false;
        }
        if (feedCell.cell_type == 36 &&
                feedCell.answer_cell != null &&
                feedCell.answer_cell.extra != null) {
            return feedCell.answer_cell.extra.show_answer > 0;
        } else if (feedCell.cell_type == 266 &&
                feedCell.video_cell != null &&
                feedCell.video_cell.video_cell_extra != null) {
            return feedCell.video_cell.video_cell_extra.show_answer > 0;
        }
        return false;
    }


    /**
     * Undoes the tags and listeners set by bind so that a recycled view cannot open the previous
     * cell's schema.
     */
    @Override
    public void unbind(View itemView) {

        if (recommendLayout != null) {
            recommendLayout.reset();
        }
        if (infoLayout != null) {
            infoLayout.clearWriteAnswer();
        }

        setTag(R.id.schema, null);
        setOnClickListener(null); // 在bind中重新设置新的实例。

        contentView.setTag(R.id.schema, null);
        contentView.setOnClickListener(null); // 在bind中重新设置新的实例。

        // Mirrors the condition under which bind wired the title listener.
        if (!isSimpleMode()) {
            titleView.setTag(R.id.tag_bind_data, null);
            titleView.setOnClickListener(null);
        }
    }

    /**
     * Clears the image view's hierarchy; a null view is ignored.
     */
    protected void resetImage(AsyncImageView imageView) {
        if (imageView != null) {
            imageView.getHierarchy().reset();
        }
    }

    /**
     * 设置卡片展现模式
     * @param showMode 0 无卡片，1 全卡片
     */
    private void applyShowMode(int showMode) {
        // Show mode 0 removes the background and padding, and 1 applies colour c5 with card
        // padding; the reference count view is hidden in both.
        if (showMode == 0) {
            // 无卡片
            contentView.setBackgroundDrawable(null);
            contentView.setPadding(0, 0, 0, 0);
            UIUtils.setViewVisibility(referenceCountView, View.GONE);
        } else if (showMode == 1) {
            //全卡片
            contentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c5));
            int horizotalMargin = getResources().getDimensionPixelOffset(R.dimen.feed_card_margin_bottom);
            int topBottomMargin = getResources().getDimensionPixelOffset(R.dimen.padding10);
            contentView.setPadding(horizotalMargin, topBottomMargin, horizotalMargin, topBottomMargin);
            UIUtils.setViewVisibility(referenceCountView, View.GONE);
        }
    }

    /**
     * 问答摘要
     */
    private void bindAnswerDesc(FeedCell feedCell, Answer answer) {
        // With user names enabled and a non-empty uname, the abstract is formatted together with
        // the name; otherwise the plain abstract text is shown.
        if (shouldShowAbstract(feedCell) && answer != null) {
            String desc;
            if (showUserName(feedCell) && answer.user != null && !TextUtils.isEmpty(answer.user.uname)) {
                desc = getResources().getString(R.string.answer_desc_format_text, answer.user.uname, answer.abstract_text);
            } else {
                desc = answer.abstract_text;
            }
            UIUtils.setText(descView,desc);
            // Read cells use c3 instead of the normal description colour c2.
            descView.setTextColor(
                    feedCell.readTimeStamp > 0 ? ContextCompat.getColor(getContext(), R.color.c3)
                            : ContextCompat.getColor(getContext(), R.color.c2));
            UIUtils.setViewVisibility(descView, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(descView, View.GONE);
        }
    }

    protected void bindRecommend(FeedCell feedCell, String qid, String ansId, FeedVisibilityListener context) {
        if (recommendLayout != null) {
            // Listener type 0 only opens the schema and logs nothing.
            recommendLayout.bindLayer(feedCell, qid, ansId, context, createSchemaClickListener(0));
        }
    }

    /**
     * 绑定头部信息
     * @param hasModifyReadTimestamp 是否已读
     * @param isCardLayout 是否卡片布局
     * @param shouldSimplify  是否精简模式
     * @param question　问题
     * @param answer　答案
     * @param comment　评论
     * @param labelStyle　标签类型
     */
    protected void bindInfo(boolean hasModifyReadTimestamp, boolean isCardLayout,
                            boolean shouldSimplify, Question question, Answer answer,
                            Comment comment, int labelStyle) {
        if (infoLayout != null) {
            // Listener type REQUEST_ANSWER_LOG also logs a write-answer event when the clicked
            // view carries a Question under tag_bind_data.
            infoLayout.bindData(hasModifyReadTimestamp, isCardLayout, shouldSimplify, question, answer, comment, labelStyle, createSchemaClickListener(REQUEST_ANSWER_LOG));
        }
    }

    protected void bindInfoAction(int position, String qid, Answer answer) {
        if (infoLayout != null) {
            // Without an answer the dislike action is keyed by the question id instead.
            String ansId = answer != null  ? answer.ansid : qid;
            infoLayout.bindDislike(position, createItemClickListener(ansId));
        }
    }


    /**
     * 卡片布局下视频、大图和多图类型设置Title上下间距
     * @param displayType 文章类型
     * @param isCardLayout 是否卡片布局
     */
    private void setTitleMargins(int displayType, boolean isCardLayout) {
        // Only LinearLayout params are adjusted; card rows whose displayType is multi-image,
        // large-image or video get padding2 above and below the title, and all other rows get zero
        // margins.
        if (titleView != null && titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            if (isCardLayout &&
                    (displayType == FeedItemViewManager.FeedViewType.VIEW_TYPE_MULTI_IMAGE.getValue() | displayType == FeedItemViewManager.FeedViewType.VIEW_TYPE_LARGE_IMAGE.getValue()
                            || displayType == FeedItemViewManager.FeedViewType.VIEW_TYPE_VIDEO.getValue())) {
                params.topMargin = getResources().getDimensionPixelOffset(R.dimen.padding2);
                params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.padding2);
            } else {
                params.topMargin = 0;
                params.bottomMargin = 0;
            }
        }
    }

    /**
     * 问答统一卡片流
     */
    protected boolean isQaFeed() {
        // True only while the bound context's category name is "question_and_answer".
        return feedContext != null && TextUtils.equals("question_and_answer",feedContext.getCategoryName());
    }


    /**
     * 精简模式
     */
    protected boolean isSimpleMode() {
        return feedContext != null && feedContext.isSimplifyMode();
    }

    /**
     * 请求写回答需要打点
     */
    private static final int REQUEST_ANSWER_LOG = 2;

    /**
     * 跳转schema
     * @param type 打点类型
     */
    protected View.OnClickListener createSchemaClickListener(final int type) {
        // The schema is opened before logging, so a click with no usable schema still logs for
        // type 2.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == null || getContext() == null) {
                    return;
                }
                openSchema(view);
                switch (type) {
                    case REQUEST_ANSWER_LOG:
                        if (view.getTag(R.id.tag_bind_data) instanceof Question) {
                            AppLogNewUtils.onEventV3("answer_requesting_write_answer", buildLogJson((Question) view.getTag(R.id.tag_bind_data)));
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 跳转schema
     */
    protected void openSchema(View view) {
        // Tags that are not Strings, or are empty, are ignored and nothing is launched.
        if (view.getTag(R.id.schema) instanceof String) {
            String schema = (String) view.getTag(R.id.schema);
            if (!TextUtils.isEmpty(schema)) {
                AdsAppActivity.startAdsAppActivity(getContext(), schema, null);
            }
        }
    }


    /**
     * 弹出更多，如不感兴趣
     */
    protected View.OnClickListener createItemClickListener(final String cellId) {
        // The clicked view is marked selected, and the more menu is forwarded only if the view
        // carries an Integer position tag.
        return new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                v.setSelected(true);
                if (feedContext != null && v != null && v.getTag(R.id.position) instanceof Integer)
                    feedContext.onMoreClick((int)(v.getTag(R.id.position)), v, cellId);
            }
        };
    }

    /**
     * 构造请求写回答打点参数
     */
    private JSONObject buildLogJson(Question question) {
        // A null question gives null; a JSONException is logged and the partly filled object is
        // still returned.
        if (question == null) {
            return null;
        }
        JSONObject res = new JSONObject();
        try {
            res.put("question_id", question.qid);
            res.put("", question.nice_ans_count);
            res.put("", question.nice_ans_count + question.normal_ans_count);
        } catch (JSONException e) {
            Logger.e(LOG_TAG, e.getMessage());
        }
        return res;
    }

}
