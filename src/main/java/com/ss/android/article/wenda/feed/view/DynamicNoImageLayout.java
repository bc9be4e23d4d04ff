/*
 * Text block of a dynamic showing a question title and a two-line excerpt. It is also the base
 * class of the image variants, which call bindBase after handling their own images. The excerpt is
 * the question's own text when there is no answer; otherwise it is the answer abstract, optionally
 * led by a clickable answerer name. setContentText measures the text through
 * feedCellView.layoutHelper, at a width that is narrower for the right-image modes.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.text.layout.TextLayoutInfo;
import com.bytedance.article.common.ui.ColorClickableSpan;
import com.bytedance.article.common.ui.SpanMovementMethod;
import com.bytedance.common.utility.UiUtils;
import com.ss.android.account.listener.OnViewClickListener;
import com.ss.android.article.base.ui.EllipsizeTextView;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.newmedia.app.SchemaHelper;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicBase;

public class DynamicNoImageLayout extends LinearLayout{
    protected TextView titleView;
    /**
     * Protected so subclasses can check its visibility after bindBase; the right-image layout
     * aligns its left column by it.
     */
    protected EllipsizeTextView contentView;

    public DynamicNoImageLayout(Context context) {
        super(context);
    }

    public DynamicNoImageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicNoImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi
    public DynamicNoImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.dynamic_question_title);
        contentView = findViewById(R.id.dynamic_content_desc);
    }

    public void bindBase(DynamicBase base, int imageMode, FeedCellView feedCellView) {
        // Without a question title the whole block is hidden and nothing else here is bound.
        if (base.question == null || TextUtils.isEmpty(base.question.title)) {
            UiUtils.setViewVisibility(this, View.GONE);
            return;
        } else {
            UiUtils.setViewVisibility(this, View.VISIBLE);
        }
        Question question = base.question;
        titleView.setText(question.title);

        if (base.answer == null) {//没有回答，就显示问题本身的内容
            if (base.question.content == null || TextUtils.isEmpty(base.question.content.text)) {
                UiUtils.setViewVisibility(contentView, View.GONE);
            } else {
                UiUtils.setViewVisibility(contentView, View.VISIBLE);
                setContentText(base.question.content.text, imageMode, feedCellView);
                contentView.setOnClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        String schema = SchemaHelper.processSchema(base.schema);
                        com.ss.android.newmedia.util.AppUtils.openSchema(getContext(), schema);
                    }
                });
            }
            return;
        }
        //回答摘要为空时不显示回答摘要（不显示名称以及内容）
        if (TextUtils.isEmpty(base.answer.abstract_text)) {
            UiUtils.setViewVisibility(contentView, View.GONE);
            return;
        } else {
            UiUtils.setViewVisibility(contentView, View.VISIBLE);
        }

        final Answer answer = base.answer;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The name prefix needs a positive is_show_answer_user and a non-empty name. The span
        // covers only the name and the full-width colon: a 3-letter name gives a span from 0 to 4.
        if (base.show_style != null && base.show_style.is_show_answer_user > 0 && answer.user != null && !TextUtils.isEmpty(answer.user.uname)) {
            //显示回答用户名称，有点击事件，
            builder.append(answer.user.uname).append("\uff1a");
            builder.setSpan(new ColorClickableSpan(getContext().getResources().getColor(R.color.c9)) {
                @Override
                public void onClick(View widget) {
                    //点击用户名称，打开用户的 schema
                    String userSchema = SchemaHelper.processSchema(answer.user.user_schema);
                    com.ss.android.newmedia.util.AppUtils.openSchema(getContext(), userSchema);
                }
            }, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        // The abstract is appended after the span is set, so it lies outside the name link.
        builder.append(answer.abstract_text);
        setContentText(builder, imageMode, feedCellView);
        // Taps on the excerpt open base.schema; taps on the name span are routed to the span by
        // the movement method instead.
        contentView.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                String schema = SchemaHelper.processSchema(base.schema);
                com.ss.android.newmedia.util.AppUtils.openSchema(getContext(), schema);
            }
        });
    }

    private void setContentText(CharSequence text, int imageMode, FeedCellView feedCellView) {
        // Starts from the screen width minus 40dp, as in the feed row. Modes 0 and 2 take another
        // 120dp for the right image. At density 3 on a 1080px screen this gives 960px, or 600px
        // next to an image.
        int width = (int) (UiUtils.getScreenWidth(getContext()) - UiUtils.dip2Px(getContext(), 40));
        int textWidth;
        //根据不同的图片情况，设置不同的宽度
        if (imageMode == 0 || imageMode == 2) {//右侧大图
            textWidth = (int) (width - UiUtils.dip2Px(getContext(), 120));
        } else {
            textWidth = width;
        }
        TextLayoutInfo layout = feedCellView.layoutHelper.getLayoutInfo(text, contentView, textWidth);
        // The excerpt is capped at 2 lines with an empty suffix.
        contentView.setMaxLines(2);
        contentView.setSuffix("");
        contentView.setLayoutInfo(text, layout.layout, layout.lineCount);
        contentView.setMovementMethod(SpanMovementMethod.getInstance());
    }

}
