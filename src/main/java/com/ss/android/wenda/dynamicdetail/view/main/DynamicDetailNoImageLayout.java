/*
 * Base layout for a dynamic item that shows a question title and a description of at most two
 * lines; subclasses add images and pass a position code. bindData hides the whole view when there
 * is no question title; otherwise the description comes from the question's own content when there
 * is no answer, or from the answer abstract, optionally preceded by a clickable user name.
 * setContentText measures the text with a TextEllipsizer against the screen width minus margins
 * and hands the measured layout to the EllipsizeTextView. Views are found in onFinishInflate, so
 * bindData needs inflation to have happened first.
 */
package com.ss.android.wenda.dynamicdetail.view.main;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.common.text.TextEllipsizer;
import com.bytedance.article.common.ui.ColorClickableSpan;
import com.ss.android.article.base.richtext.LinkTouchMovementMethod;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.listener.OnViewClickListener;
import com.ss.android.article.base.ui.EllipsizeTextView;
import com.ss.android.newmedia.app.SchemaHelper;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.common.dynamic.DynamicBase;

/**
 * 无图 带描述的样式
 */
public class DynamicDetailNoImageLayout extends LinearLayout {
    protected TextView titleView;
    protected EllipsizeTextView contentView;

    /**
     * Created anew on every bindData call that has a title, and used only by setContentText.
     */
    private TextEllipsizer textEllipsizer;

    public DynamicDetailNoImageLayout(Context context) {
        super(context);
    }

    public DynamicDetailNoImageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDetailNoImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DynamicDetailNoImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.dynamic_question_title);
        contentView = (EllipsizeTextView) findViewById(R.id.dynamic_content_desc);
    }

    public void bindData(final DynamicBase base, int position) {
        Question question = base.question;
        // A missing question or an empty title hides the entire item, image parts of subclasses
        // included.
        if (null != question && !TextUtils.isEmpty(question.title)) {
            UIUtils.setViewVisibility(this, View.VISIBLE);
            titleView.setText(question.title);

            // Must exist before setContentText runs in either branch below.
            textEllipsizer = new TextEllipsizer();
            // Without an answer the question's own description is shown, and it is hidden when the
            // content or its text is missing or empty.
            if (null == base.answer) {
                if (null != base.question.content && !TextUtils.isEmpty(base.question.content.text)) {
                    UIUtils.setViewVisibility(contentView, View.VISIBLE);
                    setContentText(base.question.content.text, position);
                } else {
                    UIUtils.setViewVisibility(contentView, View.GONE);
                }

            } else {
                final Answer answer = base.answer;
                // An answer with an empty abstract hides the description even when a user name is
                // available.
                if (TextUtils.isEmpty(answer.abstract_text)) {
                    UIUtils.setViewVisibility(contentView, View.GONE);
                } else {
                    UIUtils.setViewVisibility(contentView, View.VISIBLE);
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    // The user name prefix is added only when the show style asks for it with a
                    // value above 0 and the answer has a user with a non-empty name.
                    if (base.show_style != null && base.show_style.is_show_answer_user > 0
                            && answer.user != null && !TextUtils.isEmpty(answer.user.uname)) {
                        builder.append(answer.user.uname).append("");
                        // The span covers only the name, from 0 to the builder's length before the
                        // abstract is appended; tapping it opens the user's scheme.
                        builder.setSpan(new ColorClickableSpan(getContext().getResources().getColor(R.color.c9)) {
                            @Override
                            public void onClick(View view) {
                                String userScheme = SchemaHelper.toScheme(answer.user.user_schema);
                                AppDownloadUtils.openAdsApp(getContext(), userScheme);
                            }
                        }, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The abstract follows the name, outside the span, so only the name part is
                    // clickable.
                    builder.append(answer.abstract_text);
                    setContentText(builder, position);
                    // Tapping the description anywhere else opens the item's own scheme.
                    contentView.setOnClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            String schemaStr = SchemaHelper.toScheme(base.schema);
                            AppDownloadUtils.openAdsApp(getContext(), schemaStr);
                        }
                    });
                }
            }
        } else {
            UIUtils.setViewVisibility(this, View.GONE);
        }
    }

    private void setContentText(CharSequence charSequence, int position) {
        // Available width is the screen width minus 40dp, and a further 120dp for the right-hand
        // image in positions 1 and 2; e.g. on a 360dp-wide screen that is 320dp without an image
        // and 200dp with one.
        int maxContentWidth = (int) (UIUtils.getScreenWidth(getContext()) -
                UIUtils.dip2Px(getContext(), 40.0F));
        // 单图、视频样式右侧有图，需要再减去图片所占宽度
        if (position == 1 || position == 2) {
            maxContentWidth -= UIUtils.dip2Px(getContext(), 120.0F);
        }
        TextEllipsizer.Result result = textEllipsizer.ellipsize(
                charSequence, contentView,
                maxContentWidth);
        // Limits display to two lines and passes the original text together with the ellipsizer's
        // layout and line count to the view.
        contentView.setMaxLines(2);
        contentView.setSuffix("");
        contentView.setLayoutInfo(charSequence, result.layout, result.lineCount);
        // LinkTouchMovementMethod lets the clickable span on the user name receive taps.
        contentView.setMovementMethod(LinkTouchMovementMethod.getInstance());
    }
}
