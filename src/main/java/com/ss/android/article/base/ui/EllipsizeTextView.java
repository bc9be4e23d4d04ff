/*
 * A TextView that cuts text longer than a set number of lines at the end of a chosen line and
 * appends an ellipsis plus a colored suffix. The text is not measured here. The caller passes a
 * StaticLayout and the total line count through setLayoutInfo, and setText takes line offsets from
 * that layout, so it must describe the same text and width. Changes to the ellipsis, suffix or
 * color appear only on the next setText. Empty text hides the view.
 */
package com.ss.android.article.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.util.TextViewUtils;

/**
 * 超出限定行数时截断文本，并在末尾追加省略号和带颜色的尾缀
 */
@SuppressLint("AppCompatCustomView")
public class EllipsizeTextView extends TextView {

    private static final int ellipsisStrRes = R.string.ellipsis_str; // 省略号文案
    private static final int defaultSuffixRes = R.string.default_suffix; // 尾缀文案
    private static final int suffixColorRes = R.color.c9; // 尾缀颜色

    /**
     * The cap passed to the TextView itself. defaultLines, kept at or below this value, is the
     * line after which the text is cut.
     */
    private int maxLines = 4; // 最大行数
    /**
     * 默认显示的行数，也就是限定的行数.
     */
    private int defaultLines = 4;
    private String ellipsisStr; // 省略号
    private String suffix; // 尾缀文案
    private int suffixColor; // 尾缀颜色
    /**
     * Stays 0 until setLayoutInfo is called, and with 0 no cutting happens. A plain setText call
     * reuses the layout and count from the last setLayoutInfo call.
     */
    private int totalLines; // 传入文本的总行数

    private StaticLayout layout;


    public EllipsizeTextView(Context context) {
        super(context);

        initDefaults();
    }

    public EllipsizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initDefaults();
    }

    public EllipsizeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDefaults();
    }

    private void initDefaults() {
        // Sets both limits to 4 after the superclass constructor has run, so the view starts with
        // a limit of 4.
        maxLines = 4;
        defaultLines = maxLines;
        ellipsisStr = getContext().getResources().getString(ellipsisStrRes);
        suffix = getContext().getResources().getString(defaultSuffixRes);
        suffixColor = getContext().getResources().getColor(suffixColorRes);
    }

    /**
     * The layout is stored before setText runs, because setText reads it to find line offsets.
     */
    public void setLayoutInfo(CharSequence text, StaticLayout layout, int totalLines) {
        this.layout = layout;
        this.totalLines = totalLines;

        setText(text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (TextUtils.isEmpty(text)) {
            setVisibility(GONE);
            super.setText(text, type);
            return;
        }
        setVisibility(VISIBLE);

        // The overridden setMaxLines only stores the value, so this call is the only place the
        // limit reaches the TextView.
        if (maxLines > 0) {
            super.setMaxLines(maxLines);
        }

        if (totalLines > maxLines) {
            int startPos = layout.getLineStart(defaultLines - 1);
            int endPos = layout.getLineEnd(defaultLines - 1);
            int charCount = text.length();

            String composeSuffixStr = ellipsisStr + suffix;
            // Cuts only when the chosen line ends before the end of the text and that end lies
            // past the length of the ellipsis plus suffix. Otherwise the full text is shown.
            if (endPos < charCount && endPos - composeSuffixStr.length() > 0) {
                // 尾缀实际需要占用的字符数
                int suffixCharCount = Math.max(TextViewUtils.getCutCount(this.getPaint(),
                        composeSuffixStr, text, startPos, endPos, layout.getWidth()),
                        composeSuffixStr.length());
                // For example, the chosen line ends at 120, the ellipsis plus suffix is 3
                // characters long, and getCutCount returns 5. The text is then cut at 115.
                int clipPos = endPos - suffixCharCount;
                if (clipPos < 0) {
                    clipPos = 0;
                } else if (clipPos > text.length()) {
                    clipPos = text.length();
                }

                CharSequence clippedStr = text.subSequence(0, clipPos);
                SpannableStringBuilder contentsStr = new SpannableStringBuilder(clippedStr);
                contentsStr.append(composeSuffixStr);
                // The color span covers only the suffix, so the ellipsis keeps the normal text
                // color.
                contentsStr.setSpan(new ForegroundColorSpan(suffixColor),
                        contentsStr.length() - suffix.length(), contentsStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                super.setText(contentsStr, type);
                return;
            }
        }

        super.setText(text, type);
    }

    /**
     * 设置封顶行数，同时设置defaultLines.
     */
    @Override
    public void setMaxLines(int maxLines) {
        // A value of 0 or less falls back to 4. This also resets defaultLines, so call
        // setDefaultLines after this method.
        if (maxLines <= 0) {
            maxLines = 4;
        }

        this.maxLines = maxLines;
        this.defaultLines = maxLines;
    }

    /**
     * 设置默认显示的行数.
     */
    public void setDefaultLines(int lines) {
        // Keeps the value within 1..maxLines. For example, with maxLines 4, both 6 and 0 become 4.
        if (lines > maxLines || lines <= 0) {
            lines = maxLines;
        }

        this.defaultLines = lines;
    }

    public void setEllipsisStr(String ellipsisStr) {
        this.ellipsisStr = ellipsisStr;
    }

    public void setEllipsisStr(int ellipsisStrRes) {
        this.ellipsisStr = getContext().getResources().getString(ellipsisStrRes);
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setSuffix(int suffixRes) {
        this.suffix = getContext().getResources().getString(suffixRes);
    }

    /**
     * 后缀颜色
     */
    public void setSuffixColor(@ColorInt int color) {
        this.suffixColor = color;
    }
}
