/*
 * Builds a horizontal icon-plus-count button whose digg state is the view's selected state.
 * Setters store a normal and a selected resource pair, and every change of pair or state runs
 * refresh, which picks the icon and the text color from the current state. toggleDigg flips the
 * state, unless reclick is off and the layout is already digged, and may play a short scale bounce
 * on the icon. The many same-signature setters are aliases that all go through setTextColorRes,
 * setDrawableRes or enableAnimation.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The digg (like) button: an icon and a count text. Its selected state is the digg state; the
 * icon and the text color follow it. Callers set the count text after toggling.
 */
public class DiggLayout extends LinearLayout {
    private static final int NIGHT_MASK = 0x7f000000;

    private final ImageView mIconView;
    private final TextView mTextView;
    private int mNormalDrawableRes;
    private int mSelectedDrawableRes;
    private int mNormalTextColorRes;
    private int mSelectedTextColorRes;
    private boolean mAnimationEnabled;
    /**
     * True by default, so a digg can be cancelled unless a caller turns this off.
     */
    private boolean mReclickEnabled = true;
    private IDiggAnimationView mDiggAnimationView;

    public DiggLayout(Context context) {
        this(context, null);
    }

    public DiggLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The icon is always child 0 and the text child 1; both start at wrap size, and the text is
     * single-line at 12sp.
     */
    public DiggLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mIconView = new ImageView(context);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTextView.setSingleLine();
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public void setTextColorRes(int normalColorRes, int selectedColorRes) {
        mNormalTextColorRes = normalColorRes;
        mSelectedTextColorRes = selectedColorRes;
        refresh();
    }

    /**
     * Alias of setTextColorRes; the arguments are color resource ids, not color values.
     */
    public void setTextColor(int normalColorRes, int selectedColorRes) {
        setTextColorRes(normalColorRes, selectedColorRes);
    }

    public void setTextColorResources(int normalColorRes, int selectedColorRes) {
        setTextColorRes(normalColorRes, selectedColorRes);
    }

    public void setDrawableRes(int normalRes, int selectedRes) {
        mNormalDrawableRes = normalRes;
        mSelectedDrawableRes = selectedRes;
        refresh();
    }

    public void setResource(int normalRes, int selectedRes) {
        setDrawableRes(normalRes, selectedRes);
    }

    public void setDrawableResources(int normalRes, int selectedRes) {
        setDrawableRes(normalRes, selectedRes);
    }

    /**
     * The icons of the digged and the plain state; in night mode the icon is drawn darker.
     */
    public void setDiggDrawables(int selectedRes, int normalRes, boolean nightMode) {
        // The selected icon comes first here but second in setDrawableRes. A filter color of 0
        // under SRC_ATOP leaves the icon unchanged, so turning night mode off also clears a
        // darkening set earlier.
        mIconView.setColorFilter(nightMode ? NIGHT_MASK : 0, PorterDuff.Mode.SRC_ATOP);
        setDrawableRes(normalRes, selectedRes);
    }

    public void setDrawables(int selectedRes, int normalRes, boolean nightMode) {
        setDiggDrawables(selectedRes, normalRes, nightMode);
    }

    /**
     * The gap is the text's left margin in pixels; the float is cut down to an int, so 7.8 becomes
     * 7.
     */
    public void setDrawablePadding(float padding) {
        LayoutParams params = (LayoutParams) mTextView.getLayoutParams();
        params.leftMargin = (int) padding;
        mTextView.setLayoutParams(params);
    }

    public void enableAnimation(boolean enabled) {
        mAnimationEnabled = enabled;
    }

    public void enableDiggAnimation(boolean enabled) {
        enableAnimation(enabled);
    }

    /**
     * Whether a digged layout may be toggled back (cancel the digg).
     */
    public void enableReclick(boolean enabled) {
        mReclickEnabled = enabled;
    }

    public void setDiggAnimationView(IDiggAnimationView diggAnimationView) {
        mDiggAnimationView = diggAnimationView;
    }

    /**
     * The children are switched too, so their state-dependent drawables and colors follow the
     * enabled state.
     */
    public void setDiggEnabled(boolean enabled) {
        setEnabled(enabled);
        mIconView.setEnabled(enabled);
        mTextView.setEnabled(enabled);
    }

    public boolean isDigg() {
        return isSelected();
    }

    /**
     * Flips the digg state; becoming digged plays the icon's bounce when animation is on.
     */
    public void toggleDigg() {
        // Only cancelling is blocked: an undigged layout can always be digged.
        if (isSelected() && !mReclickEnabled) {
            return;
        }
        setSelected(!isSelected());
        if (isSelected() && mAnimationEnabled) {
            // A bounce still running is stopped and the scale reset to 1, so a quick second digg
            // starts from the rest size instead of from a half-grown icon.
            mIconView.animate().cancel();
            mIconView.setScaleX(1f);
            mIconView.setScaleY(1f);
            // Grows to 1.3 times in 100 ms, then the end action shrinks it back in another 100 ms;
            // cancelling a digg plays no animation.
            mIconView.animate().scaleX(1.3f).scaleY(1.3f).setDuration(100).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mIconView.animate().scaleX(1f).scaleY(1f).setDuration(100);
                }
            });
        }
    }

    public void toggle() {
        toggleDigg();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refresh();
    }

    private void refresh() {
        // setSelected is overridden to call this, so it returns early if it runs before the
        // constructor has created the children.
        if (mIconView == null) {
            return;
        }
        // A resource id of 0 counts as unset and leaves the current icon or color in place; with
        // no selected icon set, a digged layout keeps showing the normal icon.
        int drawableRes = isSelected() ? mSelectedDrawableRes : mNormalDrawableRes;
        if (drawableRes != 0) {
            mIconView.setImageResource(drawableRes);
        }
        int colorRes = isSelected() ? mSelectedTextColorRes : mNormalTextColorRes;
        if (colorRes != 0) {
            mTextView.setTextColor(getResources().getColor(colorRes));
        }
    }
}
