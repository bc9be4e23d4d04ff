/*
 * Shows an empty-state column of image, title, sub text and action button, created once in the
 * constructor and filled by bind. bind shows each part only when its config gives it content and
 * hides it otherwise, so one view can be rebound to different empty states. The action button's
 * original text colors and background are captured so a custom style can later be undone.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The empty page: an image, a text, a smaller sub text and an action button, stacked and
 * centred. Parts without content stay hidden.
 */
public class NoDataView extends LinearLayout {
    private final ImageView mImageView;
    private final TextView mTextView;
    private final TextView mSubTextView;
    private final Button mActionButton;
    /**
     * Captured right after the button is made, so resetActionButtonStyle restores the platform's
     * button look.
     */
    private final ColorStateList mDefaultButtonTextColors;
    private final Drawable mDefaultButtonBackground;

    public NoDataView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(12);
        addView(mTextView, textParams);
        mSubTextView = new TextView(context);
        mSubTextView.setGravity(Gravity.CENTER);
        mSubTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams subParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subParams.topMargin = dp(6);
        addView(mSubTextView, subParams);
        mActionButton = new Button(context);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(16);
        addView(mActionButton, buttonParams);
        // Must run after the button is created and before any custom style is set.
        mDefaultButtonTextColors = mActionButton.getTextColors();
        mDefaultButtonBackground = mActionButton.getBackground();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void bind(NoDataViewFactory.NoDataViewConfig viewConfig, NoDataViewFactory.NoDataImageConfig imageConfig,
                     NoDataViewFactory.NoDataTextConfig textConfig) {
        // Only a resource id above 0 shows the image.
        if (imageConfig != null && imageConfig.imgResId > 0) {
            mImageView.setImageResource(imageConfig.imgResId);
            LayoutParams params = (LayoutParams) mImageView.getLayoutParams();
            // A width or height of 0 or less keeps the current layout size, which stays
            // wrap-content or whatever an earlier bind set.
            if (imageConfig.width > 0) {
                params.width = imageConfig.width;
            }
            if (imageConfig.height > 0) {
                params.height = imageConfig.height;
            }
            mImageView.setLayoutParams(params);
            mImageView.setVisibility(VISIBLE);
        } else {
            mImageView.setVisibility(GONE);
        }

        CharSequence text = null;
        String subText = null;
        if (textConfig != null) {
            // A text resource id above 0 wins over the plain text; with no text config both texts
            // are hidden.
            text = textConfig.textResId > 0 ? getResources().getText(textConfig.textResId) : textConfig.text;
            subText = textConfig.subText;
        }
        mTextView.setText(text);
        mTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        mSubTextView.setText(subText);
        mSubTextView.setVisibility(TextUtils.isEmpty(subText) ? GONE : VISIBLE);

        final NoDataViewFactory.NoDataAction action = viewConfig != null ? viewConfig.action : null;
        // A button without text stays hidden even when a listener is given.
        if (action != null && !TextUtils.isEmpty(action.text)) {
            mActionButton.setText(action.text);
            mActionButton.setOnClickListener(action.listener);
            mActionButton.setVisibility(VISIBLE);
        } else {
            mActionButton.setVisibility(GONE);
        }
        // The top margin becomes the top padding of the whole column; a negative value leaves the
        // current padding as it is.
        if (viewConfig != null && viewConfig.topMargin >= 0) {
            setPadding(getPaddingLeft(), viewConfig.topMargin, getPaddingRight(), getPaddingBottom());
        }
    }

    public void setActionButtonStyle(ColorStateList textColors, int backgroundResId) {
        mActionButton.setTextColor(textColors);
        mActionButton.setBackgroundResource(backgroundResId);
    }

    public void resetActionButtonStyle() {
        mActionButton.setTextColor(mDefaultButtonTextColors);
        // Restores the text colors and background captured in the constructor.
        mActionButton.setBackground(mDefaultButtonBackground);
    }
}
