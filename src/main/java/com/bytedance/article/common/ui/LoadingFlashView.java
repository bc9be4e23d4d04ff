/*
 * Hosts a single FlashImageView child that carries the loading image, and places it either through
 * normal FrameLayout layout or, when the flash_image_gravity attribute selects center, by hand in
 * the middle of this view. Every constructor funnels into addChildView, which reads that attribute
 * and adds the child. Visibility changes on this view are copied to the child, and startAnim only
 * reveals the child once the view has been inflated and is itself visible.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.R;

public class LoadingFlashView extends FrameLayout {
    private static final int GRAVITY_CENTER = 2;
    private static final int GRAVITY_TOP_LEFT = 1;
    /**
     * Stays 0, which matches neither constant, when built without attributes; with attributes it
     * defaults to GRAVITY_TOP_LEFT, so only an explicit center value triggers manual placement.
     */
    private int mChildGravity;
    private FlashImageView mChildView;
    /**
     * Set only in onFinishInflate, which Android calls for views inflated from XML, so a view
     * created in code never passes the startAnim check.
     */
    private boolean mViewValid;

    public LoadingFlashView(Context context) {
        super(context);
        addChildView(context, null, 0);
    }

    public LoadingFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addChildView(context, attrs, 0);
    }

    public LoadingFlashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addChildView(context, attrs, defStyle);
    }

    public void onNightModeChanged(boolean isNightMode) {
    }

    protected void addChildView(Context context, AttributeSet attrs, int defStyle) {
        this.mChildView = new FlashImageView(context);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingFlashView, defStyle, 0);
            this.mChildGravity = typedArray.getInt(R.styleable.LoadingFlashView_flash_image_gravity, GRAVITY_TOP_LEFT);
            typedArray.recycle();
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(this.mChildView, lp);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Center gravity places the child manually in the middle of this view
        if (this.mChildGravity == GRAVITY_CENTER) {
            // Example: left=20, right=320 and a 100px-wide child give childLeft=(300-100)/2=100,
            // and after left is added back the child is laid out from 120 to 220.
            int childLeft = ((right - left) - this.mChildView.getMeasuredWidth()) / 2;
            int childTop = ((bottom - top) - this.mChildView.getMeasuredHeight()) / 2;
            this.mChildView.layout(childLeft + left, childTop + top, this.mChildView.getMeasuredWidth() + childLeft + left, this.mChildView.getMeasuredHeight() + childTop + top);
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mViewValid = true;
    }

    public void startAnim() {
        // Does nothing unless this view is visible and inflated; otherwise it only sets the child
        // to VISIBLE.
        if (getVisibility() != View.VISIBLE || !this.mViewValid) {
            return;
        }
        UIUtils.setViewVisibility(this.mChildView, View.VISIBLE);
    }

    public void stopAnim() {
        this.mChildView.stopAnim();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    public void setLoadingImageRes(int resId) {
        if (this.mChildView != null) {
            this.mChildView.setLoadingImageRes(resId);
        }
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        UIUtils.setViewVisibility(this.mChildView, visibility);
    }
}
