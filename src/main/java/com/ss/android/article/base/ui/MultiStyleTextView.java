/*
 * Draws a text body and a suffix label in two separate paints without using TextView layout.
 * onMeasure and onDraw both call getLineCount, which caches the number of body rows and whether
 * the suffix goes on a row of its own; for text too wide for one row it fills lines through
 * truncateLines, ending the last allowed row with "..." when the body is cut. onMeasure derives an
 * exact height from that count, and onDraw places each row and the suffix, which is painted only
 * for cut text. When a pressed color is set, drawing also builds the suffix rectangles that
 * onTouchEvent uses to toggle a pressed background.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.R;

import java.util.ArrayList;

/**
 * 文本和"全文"后缀字体颜色不同
 */
public class MultiStyleTextView extends View {

    /**
     * Replaced by setTextWithSuffix; setText always passes this same default.
     */
    String suffix = "全文";
    String text;
    /**
     * Pixel gap between rows, 4dp from init unless setLineSpacing changes it.
     */
    int lineSpacing;
    /**
     * Added above the first and below the last row when computing the height and baselines.
     */
    int verticalPadding;
    /**
     * Gap between the body and a suffix sharing its row; also counted when deciding whether the
     * suffix fits.
     */
    int horizontalPadding;

    Paint contentPaint;
    Paint suffixPaint;
    /**
     * Stays null until setSuffixPressedBgColor; while null no suffix rectangles are built and the
     * suffix never shows as pressed.
     */
    Paint suffixPressedPaint;
    Paint.FontMetrics contentFontMetrics;
    Paint.FontMetrics suffixFontMetrics;
    /**
     * Each row height is descent minus ascent of its paint and must be refreshed whenever that
     * text size changes.
     */
    float contentLineHeight;
    float suffixLineHeight;
    /**
     * Rows produced by truncateLines; onDraw reads them only for multi-row text.
     */
    ArrayList<String> lines;
    /**
     * Pressed background area, 5px around the suffix.
     */
    private Rect suffixClickRect;
    /**
     * Hit area for touches, 15px around the suffix, so it is easier to press than it looks.
     */
    private Rect suffixTouchRect;
    /**
     * Width chosen by the last onMeasure; truncateLines breaks rows against it.
     */
    int lastMeasuredWidth;
    /**
     * A non-positive value means no count is cached, forcing getLineCount to recalculate.
     */
    int cachedLineCount = -1;

    /**
     * Set only by setTextWithSuffix and cleared when getLineCount recomputes, so the other setters
     * alone do not refresh the cached layout.
     */
    boolean needsRecalculation = false;
    /**
     * True only when truncateLines cut the text at maxLines.
     */
    boolean isTruncated = false;

    /**
     * 后缀折行标志
     */
    private boolean isSuffixOnNewLine = false;
    /**
     * true=后缀右对齐
     */
    private boolean alignRight = false;

    Resources resources;
    DisplayMetrics displayMetrics;

    /**
     * When true, touches go to the default View handling and the suffix press is not tracked.
     */
    protected boolean handleTouchEvent = false;
    /**
     * 后缀按下状态
     */
    private boolean isSuffixPressed = false;

    /**
     * 最大文本行数
     */
    private int maxLines = Integer.MAX_VALUE;

    public MultiStyleTextView(Context context) {
        super(context);
        init();
    }

    public MultiStyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiStyleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Copies a plain TextView's paint so both paints start from that TextView's defaults, then
     * sets 16sp sizes and the two resource colors; the ascent and descent cached here drive every
     * later height and baseline.
     */
    public void init() {
        setClickable(true);
        resources = getResources();
        displayMetrics = resources.getDisplayMetrics();
        lineSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());

        int contentTextColor = resources.getColor(R.color.ssxinzi1);
        int suffixTextColor = resources.getColor(R.color.ssxinzi5);
        float contentTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, resources.getDisplayMetrics());
        float suffixTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, resources.getDisplayMetrics());
        TextView helperView = new TextView(getContext());
        TextPaint helperPaint = helperView.getPaint();
        contentPaint = new Paint(helperPaint);
        contentPaint.setAntiAlias(true);
        contentPaint.setTextAlign(Paint.Align.LEFT);
        contentPaint.setColor(contentTextColor);
        contentPaint.setTextSize(contentTextSize);
        suffixPaint = new Paint(helperPaint);
        suffixPaint.setAntiAlias(true);
        suffixPaint.setTextAlign(Paint.Align.LEFT);
        suffixPaint.setColor(suffixTextColor);
        suffixPaint.setTextSize(suffixTextSize);

        contentFontMetrics = contentPaint.getFontMetrics();
        suffixFontMetrics = suffixPaint.getFontMetrics();
        contentLineHeight = contentFontMetrics.descent - contentFontMetrics.ascent;
        suffixLineHeight = suffixFontMetrics.descent - suffixFontMetrics.ascent;
        lines = new ArrayList<String>();
    }

    /**
     * 设置最大文本行数
     * @param maxLines
     */
    public void setMaxLines(int maxLines) {
        // Zero or negative limits are ignored; a new limit also drops the suffix gap to 0.
        if (maxLines > 0) {
            this.maxLines = maxLines;
            horizontalPadding = 0;
            invalidate();
            requestLayout();
        }
    }

    /**
     * 设置后缀按下时的背景色
     * @param resId 颜色资源id
     */
    public void setSuffixPressedBgColor(int resId) {
        // A missing resource id is caught and printed, leaving any earlier pressed color in place.
        try {
            int buttonPressedColor = resources.getColor(resId);
            if (suffixPressedPaint == null) {
                suffixPressedPaint = new Paint();
                suffixPressedPaint.setAntiAlias(true);
            }
            suffixPressedPaint.setColor(buttonPressedColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置touch事件的处理方式,true 返回父类处理结果，false 只更新后缀按下状态并返回false
     * 设置成false,可防止父类给点击事件，长按事件添加背景色
     * @param handleTouchEvent
     */
    public void setHandleTouchEvent(boolean handleTouchEvent) {
        this.handleTouchEvent = handleTouchEvent;
    }

    /**
     * 设置text和后缀的间距
     * @param padding pixel
     */
    public void setPadding(int padding) {
        horizontalPadding = padding;
    }

    /**
     * 设置后缀 对其方式
     * @param alignRight t = 是否右对其，f=是否左对其（跟在文字后面）
     */
    public void setAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    /**
     * 设置字体大小（正文）
     * @param textSize 字体大小
     */
    public void setContentTextSize(float textSize) {
        // Converts sp to pixels with the stored display metrics and refreshes the cached metrics
        // and row height, which onMeasure and onDraw read instead of asking the paint.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics);
        contentPaint.setTextSize(size);
        contentFontMetrics = contentPaint.getFontMetrics();
        contentLineHeight = contentFontMetrics.descent - contentFontMetrics.ascent;
    }

    /**
     * 设置字体色（正文）
     * @param textColor 字体色
     */
    public void setContentTextColor(int textColor) {
        contentPaint.setColor(textColor);
    }

    /**
     * 设置后缀颜色
     * @param color 字体色
     */
    public void setSuffixTextColor(int color) {
        suffixPaint.setColor(color);
    }

    /**
     * 设置后缀字体样式
     * @param typeface 字体
     */
    public void setSuffixTypeface(Typeface typeface) {
        suffixPaint.setTypeface(typeface);
    }

    /**
     * 设置文本字体样式
     * @param typeface 字体
     */
    public void setContentTypeface(Typeface typeface) {
        contentPaint.setTypeface(typeface);
    }

    /**
     * 设置字体大小（后缀）
     * @param textSize 字体大小
     */
    public void setSuffixTextSize(float textSize) {
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics);
        suffixPaint.setTextSize(size);
        suffixFontMetrics = suffixPaint.getFontMetrics();
        suffixLineHeight = suffixFontMetrics.descent - suffixFontMetrics.ascent;
    }

    /**
     * 设置View上下的内边距间距
     * @param padding 上下边距
     */
    public void setMultiLineVerticalPadding(int padding) {
        verticalPadding = padding;
    }

    /**
     * Null or empty text reads as an empty string.
     */
    public String getText() {
        return StringUtils.isEmpty(text) ? "" : text;
    }

    /**
     * 设置行间距
     * @param padding line spacing
     */
    public void setLineSpacing(int padding) {
        lineSpacing = padding;
    }

    /**
     * Unless default handling is on, only tracks whether the finger is inside the suffix hit area,
     * redraws when that changes, and returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (handleTouchEvent) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();

        boolean suffixNeedChangedColor = suffixTouchRect != null && suffixTouchRect.contains(x, y);
        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release or cancel always clears the pressed look.
                suffixNeedChangedColor = false;
                handled = false;
                break;
        }
        if (isSuffixPressed != suffixNeedChangedColor) {
            isSuffixPressed = suffixNeedChangedColor;
            invalidate();
        }
        return handled;
    }

    /**
     * The height follows the cached row count; the width is forced exact, keeping the previous
     * width when the offered one is wider than the screen's shorter side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算高度
        if (!TextUtils.isEmpty(text)) {
            // While measuring, getLineCount works from the previous measured width; while that is
            // 0 it returns 0 without caching, so the next call tries again.
            int lineCount = getLineCount();// 自适应行数
            int measuredHeight;
            // Cut text whose suffix does not fit on its last row needs one more row for the
            // suffix, including one more line spacing.
            if (isSuffixOnNewLine && isTruncated) {
                // 省略号+全文占用一行
                measuredHeight = (int) ((contentLineHeight * lineCount) + verticalPadding * 2 + suffixLineHeight + lineSpacing * lineCount + 0.5f);
            } else {
                // 正常/截断模式
                measuredHeight = (int) ((contentLineHeight * lineCount) + verticalPadding * 2 + lineSpacing * (lineCount - 1) + 0.5f);
            }
            // Zero rows can give a negative height, e.g. verticalPadding 0 and lineSpacing 12 give
            // -11.5, cast to -11, which max clamps to 0.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, measuredHeight), MeasureSpec.EXACTLY);
        }
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. on a 1080x1920 screen the limit is 1080; an offered 1440 falls back to the last
        // width once one exists.
        if (measuredWidth > getScreenWidth() && lastMeasuredWidth > 0) {
            measuredWidth = lastMeasuredWidth;
        }
        lastMeasuredWidth = measuredWidth;

        // 计算宽度
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setText(String text) {
        setTextWithSuffix(text, "全文");
    }

    public void setTextWithSuffix(String text, String suffix) {
        this.text = text;
        this.suffix = suffix;
        // The new text forces the row count, truncation flag and suffix rectangles to be rebuilt
        // on the next measure and draw.
        needsRecalculation = true;
        suffixClickRect = null;
        isTruncated = false;
        if (maxLines <= 0) {
            setMaxLines(maxLines);
        }
        // An empty suffix takes no gap, so the width checks do not reserve space for it.
        if (TextUtils.isEmpty(suffix)) {
            horizontalPadding = 0;
        }
        invalidate();
        requestLayout();
    }

    /**
     * Lets measureText and drawText run on fields that were null.
     */
    public void normalizeStrings() {
        text = (text == null ? "" : text);
        suffix = (suffix == null ? "" : suffix);
    }

    /**
     * Returns the shorter screen side, so the limit is the same in portrait and landscape.
     */
    public int getScreenWidth() {
        int width = UIUtils.getScreenWidth(getContext());
        int height = UIUtils.getScreenHeight(getContext());
        return width >= height ? height : width;
    }

    /**
     * 截断行数处理，将文本按行存储到lines中，如果文本超出限制，其中最后一行截断
     */
    private void truncateLines() {
        // Every row holds at most lastMeasuredWidth pixels measured with the content paint.
        final int measuredWidth = lastMeasuredWidth;
        String str = text;
        lines.clear();
        int lineIdx = 0;
        while (true) {
            // breakText returns how many leading characters fit in the width.
            int delta = contentPaint.breakText(str, 0, str.length(), true, measuredWidth, null);
            lineIdx++;
            // The rest fits on this row, so the text ends here without truncation.
            if (delta == str.length()) {
                lines.add(str);
                break;
            } else if (lineIdx == maxLines) {
                // 截断，结尾为省略号+全文
                String s = "...";
                // On the last allowed row, room is kept for "..." plus the suffix, or the default
                // label when the suffix is empty, measured in the suffix paint; only "..." is
                // appended to the row, and the suffix is drawn separately.
                String breakSuffix = s + (TextUtils.isEmpty(suffix) ? "全文" : suffix);
                int breakSuffixWidth = (int) suffixPaint.measureText(breakSuffix);
                int space = measuredWidth - breakSuffixWidth;
                delta = contentPaint.breakText(str, 0, str.length(), true, space, null);
                delta = Math.min(delta, str.length());
                lines.add(str.substring(0, delta) + s);
                isTruncated = true;
                break;
            } else {
                // Otherwise the fitting part becomes a row and the remainder is broken again on
                // the next pass.
                int validDelta = Math.min(delta, str.length());
                lines.add(str.substring(0, validDelta));
                str = str.substring(validDelta);
            }
        }
    }

    /**
     * 计算正文行数，并判断后缀是否需要折行
     * @return 行数
     */
    private int getLineCount() {
        int lineCount = 0;
        if (!TextUtils.isEmpty(text)) {
            // Reuses the cached count unless setTextWithSuffix flagged a change.
            if (cachedLineCount > 0 && !needsRecalculation) {
                lineCount = cachedLineCount;
            } else {
                needsRecalculation = false;
                normalizeStrings();
                // Uses the view's measured width, while truncateLines uses lastMeasuredWidth.
                final int measuredWidth = getMeasuredWidth();
                if (measuredWidth == 0) {
                    return lineCount;
                }
                int contentWidth = (int) (contentPaint.measureText(text) + 0.5f);
                int suffixWidth = (int) (suffixPaint.measureText(suffix) + 0.5f);
                // Three cases, e.g. with width 600, suffix 64 and gap 0: a 500 body fits with the
                // suffix on one row; a 560 body fits alone so the suffix gets a second row; a 700
                // body is broken into rows.
                if ((contentWidth + suffixWidth + horizontalPadding) <= measuredWidth) {
                    cachedLineCount = 1;
                    isSuffixOnNewLine = false;
                } else if (contentWidth < measuredWidth && (contentWidth + suffixWidth + horizontalPadding) > measuredWidth) {
                    cachedLineCount = 1;
                    isSuffixOnNewLine = true;
                } else {
                    truncateLines();
                    String str = lines.get(lines.size() - 1);
                    float delta = (int) (contentPaint.measureText(str) + 0.5f);
                    lineCount = lines.size();
                    // For wrapped text, the suffix moves to its own row when it does not fit after
                    // the last row.
                    isSuffixOnNewLine = (delta + suffixWidth + horizontalPadding) > measuredWidth;
                    cachedLineCount = lineCount;
                }
                lineCount = cachedLineCount;
            }
        }
        return lineCount;
    }

    /**
     * Grows the box by the extra amounts on every side, e.g. (100,10) sized 64x38 with 5 gives
     * left 95, top 5, right 169, bottom 53.
     */
    private Rect createRect(int x, int y, int width, int height, int extraWidth, int extraHeight) {
        return new Rect(x - extraWidth, y - extraHeight,
                        x + width + extraWidth, y + height + extraHeight);
    }

    /**
     * The y values here are baselines, so a row's top minus the paint's ascent gives where
     * drawText is placed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            normalizeStrings();
            final int measuredWidth = getMeasuredWidth();
            final int measuredHeight = getMeasuredHeight();
            // Widths are rounded to whole pixels as in getLineCount, so placement matches the fit
            // checks.
            float contentWidth = (int) (contentPaint.measureText(text) + 0.5f);
            int suffixWidth = (int) (suffixPaint.measureText(suffix) + 0.5f);
            int lineCount = getLineCount();
            if (lineCount > 0) {
                if (lineCount == 1) {
                    if (isSuffixOnNewLine) {
                        // 文字和全文各占一行
                        float x = 0;
                        // The single row sits at the top padding; the suffix row starts one row
                        // height plus line spacing below it.
                        float y = verticalPadding - contentFontMetrics.ascent;
                        canvas.drawText(text, x, y, contentPaint);
                        y = verticalPadding + contentLineHeight + lineSpacing - suffixFontMetrics.ascent;
                        drawSuffixWithTouchArea(canvas, x, y, suffixWidth, suffixLineHeight);
                        drawSuffix(canvas, x, y);
                    } else {
                        float x = 0;
                        // Centers the row vertically: with height 60, ascent -30 and descent 8 the
                        // baseline is (60+30-8)/2 = 41.
                        float y = (measuredHeight - contentFontMetrics.ascent - contentFontMetrics.descent) / 2;
                        canvas.drawText(text, x, y, contentPaint);
                        // Right alignment puts the suffix flush with the right edge; otherwise it
                        // follows the body after the gap.
                        x = alignRight ? (measuredWidth - suffixWidth) : (x + contentWidth + horizontalPadding);
                        y = (measuredHeight - suffixFontMetrics.ascent - suffixFontMetrics.descent) / 2;
                        drawSuffixWithTouchArea(canvas, x, y, suffixWidth, suffixLineHeight);
                        drawSuffix(canvas, x, y);
                    }
                } else {
                    if (isSuffixOnNewLine) {
                        // 后缀单独占用最后一行
                        int lenth = lines.size();
                        for (int i = 0; i < lenth; i++) {
                            float x = 0;
                            // Row i has its baseline at the top padding minus ascent plus i times
                            // the row height plus line spacing.
                            float y = verticalPadding - contentFontMetrics.ascent + i * (contentLineHeight + lineSpacing);
                            canvas.drawText(lines.get(i), x, y, contentPaint);
                            if (i == lenth - 1) {
                                // The suffix takes the row just below the last body row.
                                y = verticalPadding + (i + 1) * (contentLineHeight + lineSpacing) - suffixFontMetrics.ascent;
                                drawSuffixWithTouchArea(canvas, x, y, suffixWidth, suffixLineHeight);
                                drawSuffix(canvas, x, y);
                            }
                        }
                    } else {
                        int lineSize = lines.size();
                        for (int i = 0; i < lineSize; i++) {
                            String aLine = lines.get(i);
                            float x = 0;
                            float y = verticalPadding + (-contentFontMetrics.ascent + i * (contentLineHeight + lineSpacing));
                            canvas.drawText(aLine, x, y, contentPaint);
                            if (i == lineSize - 1) {
                                float lineWidth = (int) (contentPaint.measureText(aLine) + 0.5f);
                                x = alignRight ? (measuredWidth - suffixWidth) : (x + lineWidth + horizontalPadding);
                                // Centers the suffix within the last body row's height, so paints
                                // of different sizes still share that row.
                                y = verticalPadding + i * (contentLineHeight + lineSpacing) + (contentLineHeight - suffixFontMetrics.ascent - suffixFontMetrics.descent) / 2;
                                drawSuffixWithTouchArea(canvas, x, y, suffixWidth, suffixLineHeight);
                                drawSuffix(canvas, x, y);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * isTruncated is set only by truncateLines, so text that takes a single-row path has its
     * suffix placed but not painted.
     */
    private void drawSuffix(Canvas canvas, float x, float y) {
        if (isTruncated) {
            //只有被截断了 才显示后缀
            canvas.drawText(suffix, x, y, suffixPaint);
        }
    }

    private void drawSuffixWithTouchArea(Canvas canvas, float x, float y, float width, float height) {
        if (suffixPressedPaint != null) {
            // The rectangles are built on the first draw after setTextWithSuffix cleared them,
            // then reused.
            if (suffixClickRect == null || needsRecalculation) {
                // The baseline plus the negative ascent gives the top of the suffix text box.
                int top = (int)(suffixFontMetrics.ascent + y);
                suffixClickRect = createRect((int) x, top, (int) width, (int) height, 5, 5);
                suffixTouchRect = createRect((int) x, top, (int) width, (int) height, 15, 15);
            }
            // The pressed background is drawn before drawSuffix paints the text, so the text stays
            // on top.
            if (isSuffixPressed) {
                canvas.drawRect(suffixClickRect, suffixPressedPaint);
            }
        }
    }
}
