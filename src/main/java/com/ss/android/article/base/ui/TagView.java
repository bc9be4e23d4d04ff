/*
 * Draws a count badge with a fixed 16dp height, 4dp side padding, centered 10sp white single-line
 * text and a red GradientDrawable whose corner radius is half the height, so both ends are round.
 * setNumber turns the count into text and asks for layout. onMeasure then forces the exact size
 * from getTagWidth and getTagHeight while the type is -1, so the badge grows only in width as its
 * text grows.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The red badge of an unread count: a pill with white text, "99+" above 99.
 */
public class TagView extends TextView {
    private static final int TYPE_NUMBER = -1;
    private static final int MAX_NUMBER = 99;

    private final GradientDrawable mBackground = new GradientDrawable();
    private final int mTagHeight;
    private final int mHorizontalPadding;
    private int mTagType = TYPE_NUMBER;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Height is fixed in dp. At density 2 it is 32 px, and the corner radius set below becomes
        // 16 px, a full half-circle at each end.
        mTagHeight = dp(16);
        mHorizontalPadding = dp(4);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setIncludeFontPadding(false);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTextColor(Color.WHITE);
        mBackground.setColor(0xffd32f2f);
        mBackground.setCornerRadius(mTagHeight / 2f);
        setBackground(mBackground);
    }

    private int dp(float value) {
        // The cast truncates toward zero. At density 2.625, 16dp gives exactly 42 px, but 4dp
        // gives 10.5, which becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * -1 is the number badge, sized to its text; other types measure as a plain TextView.
     */
    public void setTagType(int type) {
        mTagType = type;
        requestLayout();
    }

    public void setNumber(int number) {
        // Negative counts show as 0, 0 to 99 show as they are, and anything larger shows the
        // capped text. For example, 150 gives "99+" and -3 gives "0".
        setText(number > MAX_NUMBER ? MAX_NUMBER + "+" : String.valueOf(Math.max(number, 0)));
        requestLayout();
    }

    public int getTagWidth() {
        int textWidth = (int) Math.ceil(getPaint().measureText(getText().toString()));
        // Never narrower than the height, so a short number stays a circle. At density 2, text 12
        // px wide gives 12 + 16 = 28, which is below 32, so the width is 32. Wider text stretches
        // the badge.
        return Math.max(mTagHeight, textWidth + 2 * mHorizontalPadding);
    }

    public int getTagHeight() {
        return mTagHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mTagType == TYPE_NUMBER) {
            // EXACTLY specs ignore what the parent offers, so layout sizes from XML have no effect
            // in number mode.
            super.onMeasure(MeasureSpec.makeMeasureSpec(getTagWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getTagHeight(), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
