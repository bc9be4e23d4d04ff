/*
 * Renders one dynamic-detail item. bindDetail hides the whole layout when the detail or its
 * dongtai is null; otherwise it passes the user to DynamicDetailTopLayout and binds the UGC rich
 * text. When base.status is positive it then fills the question, answer, images, first video and
 * source link; otherwise it shows a deleted-content view. Child views are looked up once in
 * onFinishInflate, and the video and deleted views come from ViewStubs inflated on first use and
 * reused on rebinds. The user area in the top layout, the answer text and the source view all
 * share schemaClickListener, which opens the schema stored in their tag.
 */
package com.ss.android.wenda.dynamicdetail.view.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.cache.TextLayoutCache;
import com.bytedance.article.common.helper.ImageSizeHelper;
import com.bytedance.article.common.ui.DrawableButton;
import com.bytedance.article.common.ui.richtext.TTRichTextView;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.ui.richtext.textwatcher.TTRichTextViewConfig;
import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.constant.ArticleDimens;
import com.ss.android.article.base.richtext.ClickableLinkSpan;
import com.ss.android.article.base.richtext.LinkTouchMovementMethod;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.ui.EllipsizeTextView;
import com.ss.android.article.base.util.TextViewUtils;
import com.ss.android.article.wenda.thumb.ThumbGridController;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicShowStyleBase;
import com.ss.android.wenda.api.entity.dynamicdetail.DynamicDetail;
import com.ss.android.wenda.api.entity.feed.VideoInfo;

import java.util.List;

public class DynamicDetailMainLayout extends LinearLayout {

    private DynamicDetailTopLayout topLayout;

    // 动态内容
    private TTRichTextView richTextView;
    private TextView questionNameView;
    protected EllipsizeTextView answerDesc;

    // 图片
    private ViewStub thumbStub;
    /**
     * Created on the first bindImages call and reused by later binds, so the same controller
     * always receives thumbStub.
     */
    private ThumbGridController imageLoader;

    // 视频
    private ViewStub videoLayoutStub;
    /**
     * Null until the first bindVideo inflates videoLayoutStub; after that the stub is detached and
     * this field is the only handle to the video views.
     */
    private ViewGroup videoLayout;
    private AsyncImageView videoCoverView;
    private DrawableButton videoTimeView;

    /**
     * Inflated from content_delete_stub on the first showContentDeleted call and kept for reuse.
     */
    private View contentDeleteView;  // "内容已删除"

    private View sourceContentView;

    public DynamicDetailMainLayout(Context context) {
        super(context);
    }

    public DynamicDetailMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDetailMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups must happen here, after the children exist; every bind method assumes
        // these fields are already set.
        topLayout = findViewById(R.id.dynamic_detail_top);
        richTextView = findViewById(R.id.rich_text_view);
        questionNameView = findViewById(R.id.question_name);
        answerDesc = findViewById(R.id.answer_desc);
        thumbStub = findViewById(R.id.thumb_stub);
        videoLayoutStub = findViewById(R.id.video_layout_stub);
        sourceContentView = findViewById(R.id.source_content_view);

    }

    public void bindDetail(DynamicDetail detail, String fromPage) {
        if (detail == null || detail.dongtai == null) {
            UIUtils.setViewVisibility(this, ViewGroup.GONE);
            return;
        }

        Dynamic dynamic = detail.dongtai;

        // The user and UGC text are bound before the status check, so an item whose base is
        // deleted still shows its author and the poster's own text.
        bindUser(dynamic, fromPage);
        bindUgcContent(dynamic);

        // A positive base.status takes the content branch; a zero or negative status, or a missing
        // base, shows the deleted view instead.
        if (dynamic.base != null && dynamic.base.status > 0) {
            bindQuestion(dynamic.base.question);
            bindAnswer(dynamic.base.answer, dynamic.base.schema, dynamic.base.show_style);
            // This must run after bindAnswer: bindAnswer sets answerDesc to 4 max lines, and
            // bindImages then replaces that with the settings value for feeds with or without
            // pictures.
            bindImages(dynamic.base.image_list, dynamic.base.large_image_list);
            if (!CollectionUtils.isEmpty(dynamic.base.video_list)) {
                // Only the first video of the list is shown; an empty or null list skips video
                // binding.
                bindVideo(dynamic.base.video_list.get(0));
            }
            bindSourceSchema(dynamic.base.schema);

        } else {
            showContentDeleted();
        }

    }

    /**
     * 绑定用户
     */
    private void bindUser(Dynamic dynamic, String fromPage) {
        if (dynamic.user != null) {
            topLayout.bindDynamic(dynamic, schemaClickListener, fromPage);
        }
    }


    /**
     * 绑定UGC文本
     */
    private void bindUgcContent(Dynamic dynamic) {
        if (dynamic == null || dynamic.ugc_content == null) {
            UIUtils.setViewVisibility(richTextView, ViewGroup.GONE);
            return;
        }

        richTextView.setLineSpacing(0, 1.1f);
        richTextView.setMaxLines(Integer.MAX_VALUE);
        richTextView.setDefaultLines(4);

        RichContent content = null;
        // A missing or malformed content_rich_span is swallowed and leaves content null; setText
        // below still receives the plain content string.
        try {
            content = JsonParser.getInstance().fromJson(dynamic.ugc_content.content_rich_span, RichContent.class);
        } catch (Exception e) {
        }

        // The text width is the screen width minus 40dp. For example, a 1080px screen at density 3
        // gives 1080 - 120 = 960px. bindAnswer uses the same width.
        int contentWidth = (int) (UIUtils.getScreenWidth(this.getContext())
                - UIUtils.dip2Px(getContext(), 40));

        // The StaticLayout built at this width supplies the line count handed to the config, so
        // the layout, line count and expected width all describe one measurement.
        StaticLayout staticLayout = TextViewUtils.createStaticLayout(dynamic.ugc_content.content,
                richTextView,
                contentWidth);

        TTRichTextViewConfig config = new TTRichTextViewConfig()
                .setProcessRichContent(true)
                .setStaticLayout(staticLayout)
                .setLineCount(staticLayout.getLineCount())
                .setExpectedWidth(contentWidth)
                .setJustEllipsize(true);

        richTextView.setText(dynamic.ugc_content.content, content, config);
    }

    /**
     * 绑定问题title
     */
    private void bindQuestion(Question question) {
        if (question != null) {
            questionNameView.setText(question.title);
        }
    }

    /**
     * 绑定回答
     *
     * @param schema    回答跳转连接
     * @param showStyle 展示样式
     */
    private void bindAnswer(Answer answer, String schema, DynamicShowStyleBase showStyle) {
        if (answer == null) {
            UIUtils.setViewVisibility(answerDesc, ViewGroup.GONE);
            return;
        }

        SpannableStringBuilder desc = new SpannableStringBuilder();
        // The author prefix is added only when the show style enables it and the answer user has a
        // non-empty name.
        if (showStyle != null && showStyle.is_show_answer_user > 0) {
            if (answer.user != null && !TextUtils.isEmpty(answer.user.uname)) {
                desc.append(answer.user.uname).append("：");
                // desc is still empty when the name is appended, so the span from 0 to
                // uname.length covers exactly the name and not the full-width colon. For uname
                // "Ann" the span is 0..3 and the text starts "Ann：". Tapping the span opens
                // user_schema through createSpanClickListener.
                desc.setSpan(new ClickableLinkSpan(answer.user.user_schema, createSpanClickListener(getContext()),
                                getResources().getColor(R.color.c9), getResources().getColor(R.color.c9_pressed)), 0,
                        answer.user.uname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // With no name prefix and no abstract, desc stays empty but is still laid out and bound.
        if (!TextUtils.isEmpty(answer.abstract_text)) {
            desc.append(answer.abstract_text);
        }

        // Created lazily and kept in a field, so later binds reuse the same cache.
        if (textLayoutHelper == null) {
            textLayoutHelper = new TextLayoutCache();
        }

        int contentWidth = (int) (UIUtils.getScreenWidth(getContext()) - UIUtils.dip2Px(getContext(), 40));
        TextLayoutCache.LayoutEntry entry =
                textLayoutHelper.obtainLayout(desc, answerDesc, contentWidth);

        // The 4 set here is only provisional when bindDetail goes on to call bindImages, which
        // overrides it.
        answerDesc.setMaxLines(4);
        answerDesc.setSuffix("");
        answerDesc.setLayoutInfo(desc, entry.layout, entry.lineCount);
        // The name span needs this to receive taps. The whole view is also clickable through the
        // schema tag and listener set below.
        answerDesc.setMovementMethod(LinkTouchMovementMethod.getInstance());

        // The schema is stored in the view tag, which schemaClickListener reads.
        answerDesc.setTag(R.id.schema, schema);
        answerDesc.setOnClickListener(schemaClickListener);
    }

    private TextLayoutCache textLayoutHelper;

    private ClickableLinkSpan.OnSpanClickListener createSpanClickListener(final Context context) {
        return new ClickableLinkSpan.OnSpanClickListener() {

            @Override
            public void onSpanClick(String url) {
                // The URL is opened with the context captured when the listener was created.
                AdsAppActivity.startAdsAppActivity(context, url, null);
            }
        };
    }

    /**
     * 绑定图片
     */
    private void bindImages(List<Image> imageList, List<Image> largeImageList) {
        if (null == imageLoader) {
            imageLoader = new ThumbGridController();
        }

        imageLoader.showThumbs(this.thumbStub, imageList, largeImageList, null, null);

        // 底部摘要行数，根据是否有图片来设置
        if (CollectionUtils.isEmpty(imageList)) {
            // The settings line count for feeds without pictures applies when imageList is null or
            // empty.
            answerDesc.setMaxLines(AppData.getInstance().getAppSettings().getWdSettingHelper().getFeedLineCountWithoutPic());
        } else {
            answerDesc.setMaxLines(AppData.getInstance().getAppSettings().getWdSettingHelper().getFeedLineCountWithPic());
        }
    }

    private void bindSourceSchema(String schema) {
        // A null schema is tagged as well, but schemaClickListener ignores it, so the click does
        // nothing.
        sourceContentView.setTag(R.id.schema, schema);
        sourceContentView.setOnClickListener(schemaClickListener);
    }


    private void showContentDeleted() {
        if (contentDeleteView == null) {
            // Inflating replaces the stub in the hierarchy, which is why this lookup runs only
            // while contentDeleteView is still null. A layout without the stub shows nothing.
            ViewStub contentDeleteStub = findViewById(R.id.content_delete_stub);
            if (contentDeleteStub == null)
                return;
            contentDeleteView = contentDeleteStub.inflate();
        }

        // No click action is attached to the deleted notice.
        contentDeleteView.setOnClickListener(null);
        UIUtils.setViewVisibility(contentDeleteView, VISIBLE);
        // Hiding the source view also removes its schema click for deleted content.
        UIUtils.setViewVisibility(sourceContentView, GONE);
    }


    /**
     * 绑定视频
     */
    private void bindVideo(VideoInfo videoInfo) {
        if (videoLayout == null) {
            // Inflated once; later binds reuse the views found here.
            videoLayout = (ViewGroup) videoLayoutStub.inflate();
            videoCoverView = videoLayout.findViewById(R.id.video_cover_view);
            videoTimeView = videoLayout.findViewById(R.id.video_time_view);
        }

        // cover_pic无效时置为不可见
        if (!WendaUtils.isImageValid(videoInfo.cover_pic)) {
            // When the cover is invalid, the video block is hidden without updating the cover or
            // duration views.
            UIUtils.setViewVisibility(videoLayout, View.GONE);
            return;
        }

        videoCoverView.setImage(videoInfo.cover_pic);

        // Any drawable on the time button is cleared before its text is set.
        videoTimeView.setDrawable((Drawable) null, false);
        if (videoInfo.duration > 0) {
            // Only a positive duration is formatted. Zero or negative gives empty text with a
            // minimum width of dip20Px instead.
            videoTimeView.setText(ImageSizeHelper.formatDuration(videoInfo.duration), true);
        } else {
            videoTimeView.setText("", false);
            videoTimeView.setMinWidth(ArticleDimens.dip20Px, true);
        }
        // Visibility is restored here because an earlier bind with an invalid cover may have
        // hidden the layout.
        UIUtils.setViewVisibility(videoLayout, View.VISIBLE);
    }


    /**
     * 带schema的view的点击事件
     */
    public ThrottledClickListener schemaClickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            // getContext() is the outer layout's context, which is used to start AdsAppActivity.
            if (v == null || getContext() == null) {
                return;
            }
            // A view without a String tag under R.id.schema, or with an empty one, does nothing
            // when tapped.
            if (v.getTag(R.id.schema) instanceof String) {
                String schema = (String) v.getTag(R.id.schema);
                if (!TextUtils.isEmpty(schema)) {
                    AdsAppActivity.startAdsAppActivity(getContext(), schema, null);
                }
            }
        }
    };
}
