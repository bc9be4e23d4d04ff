// Stand-in for the handmark pull-to-refresh library: the header/footer shown while pulling, built in code.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A spinner and a label telling the user to pull, to release, or that it is refreshing. The
 * label and the spinner sit in an inner row whose height (or width) is the content size: how far
 * a pull must go to refresh.
 */
public class LoadingLayout extends FrameLayout {
    private static final String LABEL_PULL = "下拉刷新";
    private static final String LABEL_RELEASE = "松开刷新";
    private static final String LABEL_REFRESHING = "正在刷新";

    protected final PullToRefreshBase.Mode mMode;
    protected final PullToRefreshBase.Orientation mScrollDirection;
    private final LinearLayout mInnerLayout;
    private final ProgressBar mProgressBar;
    private final TextView mLabel;

    /**
     * This stub ignores the attrs array and uses fixed label strings, unlike the library's
     * LoadingLayout, which reads its header background, text appearance and drawable from attrs
     * and takes its labels from string resources.
     */
    public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
                         TypedArray attrs) {
        super(context);
        mMode = mode;
        mScrollDirection = scrollDirection;
        int padding = dp(16);
        mInnerLayout = new LinearLayout(context);
        mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
        mInnerLayout.setGravity(Gravity.CENTER);
        mInnerLayout.setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mInnerLayout.addView(mProgressBar, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.GRAY);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = dp(8);
        mInnerLayout.addView(mLabel, labelParams);
        int gravity = mode == PullToRefreshBase.Mode.PULL_FROM_END
                ? (scrollDirection == PullToRefreshBase.Orientation.VERTICAL ? Gravity.TOP : Gravity.LEFT)
                : (scrollDirection == PullToRefreshBase.Orientation.VERTICAL ? Gravity.BOTTOM : Gravity.RIGHT);
        addView(mInnerLayout, new LayoutParams(scrollDirection == PullToRefreshBase.Orientation.VERTICAL
                ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                scrollDirection == PullToRefreshBase.Orientation.VERTICAL
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        reset();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public int getContentSize() {
        return mScrollDirection == PullToRefreshBase.Orientation.VERTICAL
                ? mInnerLayout.getHeight() : mInnerLayout.getWidth();
    }

    public final void setHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        requestLayout();
    }

    public final void setWidth(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        requestLayout();
    }

    /**
     * scaleOfLayout is the pulled distance over the content size.
     */
    public void onPull(float scaleOfLayout) {
        // This stub rotates its own spinner, whereas the library's LoadingLayout hands the scale
        // to its subclass's onPullImpl.
        mProgressBar.setRotation(scaleOfLayout * 360f);
    }

    public void pullToRefresh() {
        mLabel.setText(LABEL_PULL);
    }

    public void releaseToRefresh() {
        mLabel.setText(LABEL_RELEASE);
    }

    public void refreshing() {
        mLabel.setText(LABEL_REFRESHING);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void reset() {
        mLabel.setText(LABEL_PULL);
        mProgressBar.setRotation(0);
    }

    public void setTheme(boolean isNightMode) {
        mLabel.setTextColor(isNightMode ? Color.DKGRAY : Color.GRAY);
    }
}
