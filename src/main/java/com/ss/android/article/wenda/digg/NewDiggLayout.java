/*
 * A horizontal LinearLayout with one label whose text and color show digg state. The count and a
 * visibility flag decide the text in showDiggText, which every change calls, while setSelected and
 * the color show whether the label is digged. createLabel, bounce and the two colors are
 * package-visible so DiggBuryLayout can style and animate its bury label the same way.
 */
package com.ss.android.article.wenda.digg;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;

/**
 * The digg (like) button: "赞" followed by the count, highlighted while digged.
 */
public class NewDiggLayout extends LinearLayout {
    /**
     * Text colors for the unset and set states, shared with DiggBuryLayout.
     */
    static final int COLOR_NORMAL = 0xff707070;
    static final int COLOR_SELECTED = 0xffd32f2f;

    protected final TextView mDiggView;
    private int mDiggCount;
    /**
     * Starts true so a positive count shows until a caller hides it.
     */
    private boolean mDiggCountVisible = true;

    public NewDiggLayout(Context context) {
        this(context, null);
    }

    public NewDiggLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewDiggLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mDiggView = createLabel(context);
        addView(mDiggView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showDiggText();
        setDiggStatus(false);
    }

    static TextView createLabel(Context context) {
        TextView label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine();
        return label;
    }

    public void setDiggStatus(boolean digged) {
        mDiggView.setSelected(digged);
        mDiggView.setTextColor(digged ? COLOR_SELECTED : COLOR_NORMAL);
    }

    /**
     * Sets the digg state; becoming digged bounces the button.
     */
    public void animateDigg(boolean digged) {
        setDiggStatus(digged);
        if (digged) {
            bounce(mDiggView);
        }
    }

    public void setDiggCount(int count) {
        // Negative counts clamp to zero, which shows plain 赞; for example, -3 stores 0.
        mDiggCount = Math.max(0, count);
        showDiggText();
    }

    protected void setDiggCountShown(boolean visible) {
        mDiggCountVisible = visible;
        showDiggText();
    }

    private void showDiggText() {
        // The count appears only when it is shown and above zero. A shown count of 12 gives "赞 "
        // followed by UIUtils's display form of 12, while a count of 0 gives "赞".
        mDiggView.setText(mDiggCountVisible && mDiggCount > 0
                ? "赞 " + UIUtils.getDisplayCount(mDiggCount) : "赞");
    }

    static void bounce(final View view) {
        // Cancelling any running animation and resetting scale first makes repeated taps restart
        // from normal size rather than growing from a mid-bounce scale.
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        // Scales up to 1.2 in 100 ms, then the end action scales back to 1 in another 100 ms, 200
        // ms in all.
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100);
            }
        });
    }
}
