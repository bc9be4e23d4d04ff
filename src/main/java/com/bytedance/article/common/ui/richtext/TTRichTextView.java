/*
 * Shows text with rich-content links, emoji and Drawee image spans, and can cut it to a line limit
 * with a trailing ellipsis. setText(content, richContent, config) copies layout data from the
 * config, applies rich spans and span dealers, and may measure a StaticLayout through the
 * interceptor. All text then passes through setText(CharSequence, BufferType). That method fixes
 * up external link icons and, when the measured line count exceeds mMaxLines, builds the shortened
 * text. mLayout, mLineCount, mMaxLines and mDefaultLines are shared between these calls, and
 * mLineCount goes back to 0 after each display, so only freshly measured text is shortened. Drawee
 * spans are attached and detached along with the view's window lifecycle.
 */
package com.bytedance.article.common.ui.richtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bytedance.article.common.ui.DraweeImageSpan;
import com.bytedance.article.common.ui.ExternalLinkSpan;
import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.ui.richtext.spandealer.SpanDealerFactory;
import com.bytedance.article.common.ui.richtext.textwatcher.TTRichTextViewConfig;
import com.bytedance.article.common.utils.ContentRichSpanUtils;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.imagepipeline.animated.base.AnimatableDrawable;
import com.ss.android.article.base.R;
import com.ss.android.article.base.richtext.ClickableLinkSpan;
import com.ss.android.article.base.richtext.LinkTouchMovementMethod;
import com.ss.android.article.base.util.TextViewUtils;
import com.ss.android.article.base.ui.NightModeTextView;
import com.ss.android.emoji.d.EmojiTextUtils;

/**
 * 有链接打点等功能
 * 
 */
@SuppressLint("AppCompatCustomView")
public class TTRichTextView extends NightModeTextView {

    /**
     * Line limit from setMaxLines. A value of 0 or less means no limit; a positive value is
     * applied only on the next setText.
     */
    private int mMaxLines;

    /**
     * Number of lines kept when shortening, used instead of mMaxLines when it is smaller. The
     * config or setDefaultLines can replace it.
     */
    private int mDefaultLines = 6;

    private boolean mMaxLinesChanged = false;

    /**
     * Content exactly as passed in, before rich spans are applied; returned by getOriginContent.
     */
    private CharSequence mOriginContent;
    private CharSequence mContent;

    /**
     * Set while a click or long-click listener is present, so ACTION_DOWN outside a link span is
     * still consumed.
     */
    private boolean mIsClickableForNotRichText = false;
    private boolean mIsLongClickableForNotRichText = false;

    /**
     * Set after a consumed long click, so the ACTION_UP that ends that gesture is swallowed
     * instead of also producing a click.
     */
    private boolean mDiscardActionUp = false;

    // 是否需要全文显示
    private boolean mQuanwenMode = true;

    /**
     * Called when the clickable ellipsis appended by setText is tapped.
     */
    private OnEllipsisTextClickListener mOnEllipsisTextClickListener;

    /**
     * Receives the SpannableString after the span dealers ran, and only when mProcessLinkSpan is
     * true.
     */
    private OnDealedSpanListener mDealSpanListener;

    /**
     * 原富文本数据
     */
    private RichContent mRichContent;

    /**
     * 静态布局：计算行数
     */
    private StaticLayout mLayout;

    /**
     * Layout measured for the current text, taken from the config or built by the interceptor;
     * null when neither supplied one.
     */
    public StaticLayout getmLayout() {
        return mLayout;
    };

    /**
     * Line count of mLayout. It is compared with mMaxLines, bounds the loop in
     * processExternalLink, and is reset to 0 after each display.
     */
    private int mLineCount;

    /**
     * 角标的type：默认为2
     */
    private int mLinkType;

    public interface OnEllipsisTextClickListener {
        void onEllipsisClick();
    }

    public interface OnDealedSpanListener {
        void OnDealSpan(SpannableString span);
    }

    public TTRichTextView(Context context) {
        this(context, null);
    }

    public TTRichTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * True when the current text holds at least one DraweeImageSpan; it gates attaching,
     * detaching, invalidation and getImages.
     */
    private boolean mHasDraweeInText;

    /**
     * True when onAttach ran more recently than onDetach; setText re-attaches the new images only
     * in that case.
     */
    private boolean mIsSpanAttached;

    /**
     * When true, shortening appends a plain "..." with no clickable span.
     */
    private boolean mJustEllipsize;

    /**
     * Whether SpanDealerFactory and the deal-span listener run on the rich text.
     */
    private boolean mProcessLinkSpan;

    /**
     * Below KitKat an extra touch listener tracks the pressed state of spans, alongside the
     * movement method.
     */
    public TTRichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setOnTouchListener(new TTRichOnTouchListener(this));
        }
        setMovementMethod(LinkTouchMovementMethod.getInstance());
    }

    /**
     * Finds the link span under the touch, and any error leaves it null. DOWN on a span goes to
     * TextView. DOWN elsewhere is consumed only when a click or long-click listener is set. An UP
     * that follows a consumed long click is swallowed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableLinkSpan span = null;
        try {
            if (getText() instanceof Spannable) {
                span = LinkTouchMovementMethod.findClickableSpan(this, (Spannable) getText(), event);
            }
        } catch (Exception e) {
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_CANCEL:
            mDiscardActionUp = false;
            break;
        case MotionEvent.ACTION_UP:
            if (mDiscardActionUp) {
                mDiscardActionUp = false;
                return true;
            }
            break;
        case MotionEvent.ACTION_DOWN:
            if (span != null) {
                return super.onTouchEvent(event);
                    
            } else {
                if (mIsClickableForNotRichText || mIsLongClickableForNotRichText) {
                    // The super call still starts click and long-press detection, but true is
                    // returned whatever it yields.
                    super.onTouchEvent(event);
                    return true;
                }
                // Returning false on DOWN means the rest of this gesture is not delivered to this
                // view.
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        // Marks the coming ACTION_UP for discarding only when a long-click handler consumed the
        // press.
        boolean result = super.performLongClick();
        if (result) {
            mDiscardActionUp = true;
        }
        return result;
    }

    /**
     * 设置long click listener
     */
    @Override
    public void setOnLongClickListener(@Nullable OnLongClickListener l) {
        super.setOnLongClickListener(l);
        // A null listener clears the flag, so DOWN outside spans returns false again unless a
        // click listener remains.
        mIsLongClickableForNotRichText = l != null;
    }

    /**
     * 设置click listener
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        mIsClickableForNotRichText = l != null;
    }
    
    /**
     * 设置text size，支持emoji
     */
    @Override
    public void setTextSize(int unit, float size) {
        // Emoji spans are rebuilt at the new size only when the pixel size actually changed; this
        // re-runs the full setText path on the current text.
        float oldTextSize = getTextSize();
        super.setTextSize(unit, size);
        if (oldTextSize != getTextSize()) {
            setText(EmojiTextUtils.replaceEmojiSpans(getContext(), getText(), getTextSize(), true));
        }
    }

    public void setText(CharSequence content, RichContent richContent) {
        // Default config: rich content is processed and the external link type is 2.
        TTRichTextViewConfig config = new TTRichTextViewConfig()
                .setProcessRichContent(true)
                .setExternalLinkType(2);

        setText(content, richContent, config);
    }

    public void setText(CharSequence content, final RichContent richContent, TTRichTextViewConfig config) {
        // Empty content whose rich links are shown empty clears the text and leaves every field
        // unchanged.
        if (TextUtils.isEmpty(content) && richContent != null && richContent.isLinkShowedEmpty()) {
            super.setText("");
            return;
        }

        mContent = content;
        mOriginContent = mContent;
        mRichContent = richContent;

        // A null config clears the layout and line count, keeps the current mDefaultLines, and
        // disables span processing and the plain ellipsis.
        mLayout = (config != null)? config.getStaticLayout(): null;
        mLineCount = (config != null)? config.getLineCount(): 0;
        mDefaultLines = ((config != null) && config.getDefaultLines() > 0)? config.getDefaultLines(): mDefaultLines;
        mProcessLinkSpan = ((config != null) && config.isProcessRichContent());
        mJustEllipsize = ((config != null) && config.isJustEllipsize());

        // Without rich content only emoji replacement runs, and mLinkType keeps its previous
        // value.
        if (mRichContent == null) {
            setText(EmojiTextUtils.replaceEmojiSpans(getContext(), mContent, getTextSize(), true));
            return;
        }

        // Copies the config's send-click flag onto each link of type 3, changing the caller's
        // RichContent objects.
        if (!richContent.isLinkEmpty() && config != null) {
            for (Link link : richContent.links) {
                if (link.type == 3) {
                    link.sendClickEvent = config.isSendClickSpanEvent();
                }
            }
        }

        // A config type of 0 or less falls back to 2.
        mLinkType = ((config != null) && config.getExternalLinkType() > 0) ? config.getExternalLinkType() : 2;

        mContent = ContentRichSpanUtils.applyRichSpans(mContent, richContent, mLinkType);

        // Only text with a link of type 3 or 5 is measured through the interceptor; otherwise
        // mLayout and mLineCount come from the config alone.
        boolean hasAwardWord = richContent.getLinkCountOfType(3) != 0;
        boolean hasBigAward = richContent.getLinkCountOfType(5) != 0;

        if ((hasAwardWord || hasBigAward) && mInterceptor != null) {
            mInterceptor.onSetText(mContent, richContent, config);
        }

        // dealSpans and the listener change this object, which then goes to emoji replacement.
        SpannableString span = SpannableString.valueOf(mContent);

        if (mProcessLinkSpan) {
            SpanDealerFactory.inst().dealSpans(span, richContent, (config != null)? config.getRichContentOptions() : null);
        }

        if (mProcessLinkSpan && mDealSpanListener != null) {
            mDealSpanListener.OnDealSpan(span);
        }

        setText(EmojiTextUtils.replaceEmojiSpans(getContext(), span, getTextSize(), true));
    }

    @Override
    public void setText(CharSequence content, BufferType type) {

        // Captured before onDetach clears mIsSpanAttached, so the new images are attached only if
        // the old ones were.
        boolean needAttach = mIsSpanAttached;

        // Images of the old text are detached before mHasDraweeInText is recomputed for the new
        // text.
        if (mHasDraweeInText && needAttach) {
            onDetach();
            mHasDraweeInText = false;
        }

        if (content instanceof Spanned) {
            mHasDraweeInText = ((Spanned) content).getSpans(0, content.length(), DraweeImageSpan.class).length > 0;
        }

        try {
            // 本地处理角标数据
            processExternalLink(content, mLinkType);

            // Shortening needs a measured layout with more lines than a positive limit, and
            // mQuanwenMode on. The kept line count is min(mMaxLines, mDefaultLines): with 8 and 6,
            // the text is cut at the end of line index 5.
            if (mLineCount > mMaxLines && mLayout != null && mMaxLines > 0 && mQuanwenMode) {
                // 超过规定行数，针对富文本内容的处理
                int maxLines = (mMaxLines > mDefaultLines? mDefaultLines: mMaxLines);
                int end = mLayout.getLineEnd(maxLines - 1);
                int start = mLayout.getLineStart(maxLines - 1);

                int length = content.length();

                String ellipsis = mJustEllipsize ? "..." : getContext().getString(R.string.u11_ellipsize_text);

                // Cuts only when text continues past the last kept line and that line ends beyond
                // the ellipsis length.
                if (end < length && end - ellipsis.length() > 0) {
                    if (start >= 0) {
                        // The end position is end minus the cut count minus one, clamped to
                        // 0..length: end 120 with a cut count of 4 keeps characters 0 to 114.
                        int ellipsisWidth =
                                TextViewUtils.getCutCount(getPaint(), ellipsis, content, start, end, mLayout.getWidth(), 2);

                        int endPosition = end - ellipsisWidth - 1;
                        if (endPosition < 0) {
                            endPosition = 0;
                        } else if (endPosition > content.length()) {
                            endPosition = content.length();
                        }

                        CharSequence contentEllipize = content.subSequence(0,
                                endPosition);


                        SpannableStringBuilder builder = new SpannableStringBuilder(contentEllipize);
                        builder.append(ellipsis);
                        // The clickable span covers the last two characters of the text, which
                        // belong to the appended ellipsis string; taps go to mEllipsisClick.
                        if (!mJustEllipsize) {
                            ClickableLinkSpan span
                                    = new ClickableLinkSpan("", null, getResources().getColor(R.color.ssxinzi5), getResources().getColor(R.color.ssxinzi5_press));
                            span.addSpanClickListener(mEllipsisClick);

                            builder.setSpan(span, builder.length() - 2, builder.length(),
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        // Calls TextView directly, so this override is not entered again.
                        super.setText(builder, BufferType.SPANNABLE);

                        if (mHasDraweeInText && needAttach) {
                            onAttach();
                        }
                        setMovementMethod(LinkTouchMovementMethod.getInstance());
                        // Reset so that a later setText without fresh measurement cannot shorten
                        // text using a stale count.
                        mLineCount = 0;
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }

        // Fallback path, also reached after any exception above. The limit goes to
        // super.setMaxLines because this class's setMaxLines only stores a positive value.
        if (!TextUtils.isEmpty(content) && mMaxLines > 0) {
            // 不显示全文
            setEllipsize(TextUtils.TruncateAt.END);
            super.setMaxLines(mMaxLines);
        }
        super.setText(content, type);
        mLineCount = 0;
        if (mHasDraweeInText && needAttach) {
            onAttach();
        }
        setMovementMethod(LinkTouchMovementMethod.getInstance());
    }

    /**
     * 本地处理角标数据
     */
    private void processExternalLink(CharSequence source, int type) {
        // Returns on a null source, or on an empty source when a layout exists. With mLineCount 0
        // the loop does nothing.
        if (source == null || (source.length() <= 0 && mLayout != null)) {
            return;
        }
        try {
            // Changes land on formatSource, which is the source object itself when the source is
            // already a SpannableString.
            SpannableString formatSource = SpannableString.valueOf(source);
            String lineStartLinkString = ContentRichSpanUtils.buildLinkIconText("", type).toString();

            for (int line = 0; line < mLineCount; line++) {
                int lineStart = mLayout.getLineStart(line);

                int lineEnd;
                lineEnd = mLayout.getLineEnd(line);

                final int length = source.length();
                // Skips lines whose start or end reaches the source length; a last line ending
                // exactly at the length is skipped too.
                if (lineStart >= length || lineEnd >= length) {
                    continue;
                }


                if (lineStart < lineEnd) {
                    // For a line that begins with the link icon text, the first ExternalLinkSpan
                    // on that line gets state 0 and is re-spanned to cover just the icon text.
                    if (source.toString().substring(lineStart, lineEnd).indexOf(lineStartLinkString) == 0) {
                        ExternalLinkSpan[] spans = formatSource.getSpans(lineStart, lineEnd, ExternalLinkSpan.class);
                        if (spans != null && spans.length > 0) {
                            spans[0].state = 0;
                            formatSource.setSpan(spans[0], lineStart, lineStart + lineStartLinkString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Attaching to or detaching from the window, including temporary detaches, starts or stops the
     * Drawee images through onAttach and onDetach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        onAttach();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // With Drawee spans present, a change in any drawable redraws the whole view instead of
        // using the superclass handling.
        if (mHasDraweeInText) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Also accepts a ForwardingDrawable that wraps an AnimatableDrawable while Drawee spans
        // are present, so those animated frames may be scheduled on this view.
        return super.verifyDrawable(who) || (mHasDraweeInText && who instanceof ForwardingDrawable && ((ForwardingDrawable) who).getCurrent() instanceof AnimatableDrawable);
    }

    public CharSequence getOriginContent() {
        return mOriginContent;
    }

    /**
     * Attaches every image span of the current text to this view, then records the attached state.
     */
    final void onAttach() {
        for (DraweeImageSpan span : getImages()) {
            span.attach(this);
        }
        mIsSpanAttached = true;
    }

    private DraweeImageSpan[] getImages() {
        // The cast to Spanned relies on mHasDraweeInText being set only for Spanned content;
        // otherwise an empty array is returned.
        if (mHasDraweeInText && length() > 0) {
            return ((Spanned) getText()).getSpans(0, length(), DraweeImageSpan.class);
        }
        return new DraweeImageSpan[0];
    }

    /**
     * Unschedules each span's drawable before detaching the span, so no frame callbacks remain on
     * this view.
     */
    final void onDetach() {
        for (DraweeImageSpan span : getImages()) {
            Drawable drawable = span.getDrawable();
            if (drawable != null) {
                unscheduleDrawable(drawable);
            }
            span.detach();
        }
        mIsSpanAttached = false;
    }

    /**
     * 设置行数
     */
    @Override
    public void setMaxLines(int maxLines) {
        // Stores the limit, which takes effect on the next setText call; a value of 0 or less
        // lifts the superclass limit at once.
        this.mMaxLines = maxLines;
        if (maxLines <= 0) {
            super.setMaxLines(Integer.MAX_VALUE);
        }
        requestLayout();
        invalidate();
    }

    public void setDefaultLines(int defaultLines) {
        // Values of 0 or less, or greater than the current mMaxLines, are ignored. Call
        // setMaxLines first: with mMaxLines 4, a value of 6 is rejected.
        if (defaultLines > mMaxLines || defaultLines <= 0) {
            return;  
        } else {
            mDefaultLines = defaultLines;
        }
    }

    /**
     * 设置Span Click事件反馈
     * @param listener
     */
    public void setOnEllipsisTextClickListener(OnEllipsisTextClickListener listener) {
        mOnEllipsisTextClickListener = listener;
    }

    /**
     * When false, the ellipsis shortening is skipped and only the fallback END ellipsize with
     * maxLines applies.
     */
    public void setQuanwenMode(boolean quanwenMode) {
        this.mQuanwenMode = quanwenMode;
    }

    /**
     * 设置Span处理完成之后的回调
     * @param listener
     */
    public void setDealSpanListener(OnDealedSpanListener listener) {
        mDealSpanListener = listener;
    }

    /**
     * Forwards a tap on the ellipsis span to the listener, if one is set; the url argument is
     * ignored.
     */
    private ClickableLinkSpan.OnSpanClickListener mEllipsisClick = new ClickableLinkSpan.OnSpanClickListener() {

        @Override
        public void onSpanClick(String url) {
            if (null != mOnEllipsisTextClickListener) {
                mOnEllipsisTextClickListener.onEllipsisClick();
            }
        }
    };

    public interface SetTextInterceptor {
        void onSetText(CharSequence mContent, RichContent richContent, TTRichTextViewConfig config);
    }

    /**
     * Measures mContent into a StaticLayout at the config's expected width, or at the measured
     * width when that is not positive. It then sets mLayout, mLineCount and mDefaultLines so the
     * following setText can shorten the text.
     */
    private SetTextInterceptor mInterceptor = new SetTextInterceptor() {
        @Override
        public void onSetText(CharSequence mContent, RichContent richContent, TTRichTextViewConfig config) {
            mLayout = TextViewUtils.createStaticLayout(mContent, TTRichTextView.this, config != null && config.getExpectedWidth() > 0? config.getExpectedWidth(): getMeasuredWidth());
            mRichContent = richContent;
            mLineCount = mLayout.getLineCount();

            mDefaultLines = (config != null && config.getDefaultLines() > 0? config.getDefaultLines() : mDefaultLines);
        }
    };
}
