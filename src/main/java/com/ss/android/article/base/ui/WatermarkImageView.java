/*
 * Adds overlays that onDraw paints after the image itself. The setters store flag bits, text and
 * count, then invalidate so the next draw picks them up. setWatermarkFlag skips the redraw when
 * the flags are unchanged, and addWatermarkFlag ORs bits in so both marks can be on at once. One
 * text paint is shared by both marks, and its size is set before each use. One half-transparent
 * black paint fills both backgrounds.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;

/**
 * A thumbnail with marks drawn over it: flag 2 shows the watermark text (GIF, long image) at the
 * bottom right, flag 4 darkens the picture and shows "+N" for the images left out.
 */
public class WatermarkImageView extends AsyncImageView {
    private static final int FLAG_TEXT = 2;
    private static final int FLAG_NUMBER = 4;

    private int mWatermarkFlag;
    private String mWatermarkText;
    private int mNumberMark;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public WatermarkImageView(Context context) {
        super(context);
        init();
    }

    public WatermarkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatermarkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextPaint.setColor(Color.WHITE);
        // This ARGB color is black at half alpha. It serves as both the full dim layer and the
        // rounded box behind the text.
        mBackgroundPaint.setColor(0x80000000);
    }

    public void setWatermarkFlag(int flag) {
        if (mWatermarkFlag != flag) {
            mWatermarkFlag = flag;
            invalidate();
        }
    }

    public void addWatermarkFlag(int flag) {
        // With flag 2 already set, adding 4 gives 6, so both marks draw.
        setWatermarkFlag(mWatermarkFlag | flag);
    }

    public void setWatermarkText(String text) {
        mWatermarkText = text;
        invalidate();
    }

    public void setNumberMark(int number) {
        mNumberMark = number;
        invalidate();
    }

    public void clearWatermark() {
        mWatermarkFlag = 0;
        mWatermarkText = null;
        // Resets all three values at once, so a reused view shows no stale mark.
        mNumberMark = 0;
        invalidate();
    }

    /**
     * A local image, decoded at no more than width x height.
     */
    public void setImageForLocal(Image image, int width, int height) {
        // If either size is zero or below, no ResizeOptions is passed and nothing is requested to
        // limit the decode size.
        setImage(image, null, width > 0 && height > 0 ? new ResizeOptions(width, height) : null);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The number mark needs a positive count. It is drawn first, so the text mark lies on top
        // of the dim layer.
        if ((mWatermarkFlag & FLAG_NUMBER) != 0 && mNumberMark > 0) {
            canvas.drawRect(0, 0, width, height, mBackgroundPaint);
            mTextPaint.setTextSize(dp(20));
            String number = "+" + mNumberMark;
            float textWidth = mTextPaint.measureText(number);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Ascent is negative, so this baseline centers the glyphs vertically. For example,
            // height 100, ascent -18 and descent 5 give a baseline of (100 + 18 - 5) / 2 = 56.5.
            canvas.drawText(number, (width - textWidth) / 2f, (height - fm.ascent - fm.descent) / 2f, mTextPaint);
        }
        if ((mWatermarkFlag & FLAG_TEXT) != 0 && !TextUtils.isEmpty(mWatermarkText)) {
            mTextPaint.setTextSize(dp(10));
            float padding = dp(3);
            float textWidth = mTextPaint.measureText(mWatermarkText);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float textHeight = fm.descent - fm.ascent;
            // The box's right and bottom edges sit one padding in from the view edges. The box is
            // the text width plus two paddings wide, and the text height plus one padding tall.
            mRect.set(width - textWidth - 2 * padding - padding, height - textHeight - padding - padding,
                    width - padding, height - padding);
            canvas.drawRoundRect(mRect, dp(2), dp(2), mBackgroundPaint);
            // A baseline at bottom minus descent rests the descenders on the box's bottom edge,
            // leaving the single vertical padding above the text.
            canvas.drawText(mWatermarkText, mRect.left + padding, mRect.bottom - fm.descent, mTextPaint);
        }
    }
}
