/*
 * Feed cell for a dynamic that forwards an answer; it extends the answer cell with the forwarder's
 * own rich-text comment above the quoted source. bindExtra lays out that comment with a
 * precomputed StaticLayout and a line limit taken from the show style. bindAnswer rebuilds the
 * quoted answer as an optional clickable author name followed by the answer abstract, and wires
 * both the text and the source block to the shared schema listener. initHelper and bindAnswer,
 * given a non-null answer, switch between a lazily inflated deleted-content placeholder and the
 * source view, so whichever runs last decides which one is visible.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;

import com.bytedance.article.common.cache.TextLayoutCache;
import com.bytedance.article.common.ui.richtext.TTRichTextView;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.ui.richtext.textwatcher.TTRichTextViewConfig;
import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.util.TextViewUtils;
import com.ss.android.article.base.richtext.ClickableLinkSpan;
import com.ss.android.article.base.richtext.LinkTouchMovementMethod;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicShowStyle;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicShowStyleBase;

/**
 * 动态-转发回答类
 */
public class DynamicForwardCommentFeedItem extends DynamicAnswerFeedItem {

    private TTRichTextView richTextView;
    /**
     * Null until the first initHelper call inflates content_delete_stub; reused after that.
     */
    private View contentDeleteView;
    private View sourceContentView;

    public DynamicForwardCommentFeedItem(Context context) {
        super(context);
    }

    public DynamicForwardCommentFeedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicForwardCommentFeedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        richTextView = findViewById(R.id.rich_text_view);
        sourceContentView = findViewById(R.id.source_content_view);
    }

    @Override
    protected void bindExtra(Dynamic dynamic, DynamicShowStyle showStyle) {
        super.bindExtra(dynamic, showStyle);
        // Without UGC content only the rich text view is hidden; the base class extras have
        // already been bound above.
        if (dynamic == null || dynamic.ugc_content == null) {
            UIUtils.setViewVisibility(richTextView, GONE);
            return;
        }
        richTextView.setLineSpacing(0, 1.1f);
        // Defaults to 4 lines, and a positive content_line replaces it: 6 gives 6 max and default
        // lines, while 0 or a negative value keeps 4.
        int lineCount = 4;
        if (showStyle != null && showStyle.content_line > 0) {
            lineCount = showStyle.content_line;
        }

        richTextView.setMaxLines(lineCount);
        richTextView.setDefaultLines(lineCount);

        RichContent richContent = null;
        // Any parse exception leaves richContent null, and that null is passed on to setText.
        try {
            richContent = JsonParser.getInstance().fromJson(dynamic.ugc_content.content_rich_span, RichContent.class);
        } catch (Exception e) {
            //ignore
        }
        // Screen width minus the horizontal margin on both sides: a 1080 px screen with a 30 px
        // margin gives 1020 px. The same width is used for both the StaticLayout and the config.
        int textWidth = UIUtils.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin) * 2;
        final StaticLayout staticLayout = TextViewUtils.createStaticLayout(dynamic.ugc_content.content, richTextView, textWidth);

        // The config reuses the StaticLayout built above along with its line count.
        TTRichTextViewConfig config = new TTRichTextViewConfig()
                .setProcessRichContent(true)
                .setStaticLayout(staticLayout)
                .setLineCount(staticLayout.getLineCount())
                .setExpectedWidth(textWidth)
                .setJustEllipsize(true);
        richTextView.setText(dynamic.ugc_content.content, richContent, config);
        UIUtils.setViewVisibility(richTextView, VISIBLE);
    }

    @Override
    protected void bindQuestion(Question question) {
        super.bindQuestion(question);
        // The question is made non-clickable after the base class binds it.
        questionView.setClickable(false);
    }

    @Override
    protected void bindAnswer(Answer answer, String showAuthor, DynamicShowStyleBase showStyleBase, boolean hasPic) {
        if (answer == null) {
            UIUtils.setViewVisibility(answerDescView, GONE);
            return;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The author prefix appears only when is_show_answer_user is positive and the name is
        // non-empty. The span covers just the name and not the colon after it, so a 3-character
        // name spans 0 to 3.
        if (showStyleBase != null && showStyleBase.is_show_answer_user > 0 && answer.user != null && !TextUtils.isEmpty(answer.user.uname)) {
            ssb.append(answer.user.uname).append("：");
            ssb.setSpan(new ClickableLinkSpan(answer.user.user_schema, createSpanListener(getContext()), getResources().getColor(R.color.c9),
                            getResources().getColor(R.color.c9_pressed)),
                    0,
                    answer.user.uname.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(answer.abstract_text)) {
            ssb.append(answer.abstract_text);
        }

        int textWidth = UIUtils.getScreenWidth(getContext()) - getResources().getDimensionPixelOffset(R.dimen.feed_horizontal_margin) * 2;
        // The layout is obtained from the impression helper for this text and width, so
        // feedCellListener must be set before binding.
        final TextLayoutCache.LayoutEntry layoutEntry = feedCellListener.impressionHelper.obtainLayout(ssb, answerDescView,
                textWidth);
        // The max line count comes from app settings, with separate values for items with and
        // without a picture.
        if (hasPic) {
            answerDescView.setMaxLines(AppData.getInstance().getAppSettings().getWdSettingHelper().getFeedLineCountWithPic());
        } else {
            answerDescView.setMaxLines(AppData.getInstance().getAppSettings().getWdSettingHelper().getFeedLineCountWithoutPic());
        }

        answerDescView.setSuffix("");// 空，省略号
        answerDescView.setLayoutInfo(ssb, layoutEntry.layout, layoutEntry.lineCount);
        answerDescView.setMovementMethod(LinkTouchMovementMethod.getInstance());

        // The answer text and the whole source block both carry showAuthor under the schema tag
        // and share schemaClickListener, so a tap anywhere on the quoted answer opens the same
        // target.
        answerDescView.setTag(R.id.schema, showAuthor);
        answerDescView.setOnClickListener(schemaClickListener);

        sourceContentView.setTag(R.id.schema, showAuthor);
        sourceContentView.setOnClickListener(schemaClickListener);

        // Shows the source content and hides the placeholder, the reverse of what initHelper does.
        UIUtils.setViewVisibility(answerDescView, VISIBLE);
        UIUtils.setViewVisibility(contentDeleteView, GONE);
        UIUtils.setViewVisibility(sourceContentView, VISIBLE);
    }

    @Override
    protected void initHelper() {
        super.initHelper();
        // The stub is inflated only once. If the stub is missing and nothing has been inflated
        // yet, the method returns before changing any visibility.
        if (contentDeleteView == null) {
            ViewStub viewStub = findViewById(R.id.content_delete_stub);
            if (viewStub == null) {
                return;
            }
            contentDeleteView = viewStub.inflate();
        }
        // Clears any click listener so the placeholder ignores taps, then shows it and hides the
        // source content.
        contentDeleteView.setOnClickListener(null);
        UIUtils.setViewVisibility(contentDeleteView, VISIBLE);
        UIUtils.setViewVisibility(sourceContentView, GONE);
    }

    private ClickableLinkSpan.OnSpanClickListener createSpanListener(final Context ctx) {
        // Span clicks open the author schema through AdsAppActivity, using the context captured
        // when the span was built.
        return new ClickableLinkSpan.OnSpanClickListener() {
            @Override
            public void onSpanClick(String schema) {
                AdsAppActivity.startAdsAppActivity(ctx, schema, null);
            }
        };
    }
}
