/*
 * An AppCompatTextView that remembers resource ids for its text color, background and four
 * compound drawables, and reapplies them when the day/night mode changes. A MessageBus
 * NightModeChangedEvent triggers this while the view is registered. So does a check against
 * AppCompatDelegate's default mode on attach and whenever the view becomes visible. Registration
 * follows attach, detach and visibility. Text color and background ids are updated by
 * setTextColorRes and setBackgroundResource. Drawable ids come only from XML, because
 * setCompoundDrawablesRes does not store them.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.common.utility.Logger;
import com.ss.android.messagebus.MessageBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.night.NightModeChangedEvent;

public class NightModeTextView extends AppCompatTextView {

    private static final String TAG = "NightModeTextView";

    /**
     * The framework namespace, needed to read android: attributes by name from the AttributeSet.
     */
    private static final String ANDROID_XMLNS = "http://schemas.android.com/apk/res/android";

    /**
     * An id of 0 means no id is known. In that case the value is not reapplied on a mode change,
     * and the same holds for the fields below.
     */
    private int mTextColorRes; // 文字颜色（selector也行）key
    private int mBackgroundRes; // 背景图(selector也行)key

    private int mDrawableLeftRes; // 左图标
    private int mDrawableRightRes; // 右图标
    private int mDrawableTopRes; // 上图标
    private int mDrawableBottomRes; // 下图标

    private boolean mNightMode; // 当前的夜间模式/日间模式

    public NightModeTextView(Context context) {
        this(context, null);
    }

    public NightModeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NightModeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if(null!=attrs) {

            // If textColor is missing or is a literal color rather than a reference, this stays 0
            // and the text color is not reapplied.
            mTextColorRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "textColor", mTextColorRes);
            Logger.d(TAG, mTextColorRes+" = mTextColorRes in ");
            mDrawableLeftRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableLeft", mDrawableLeftRes);
            mDrawableRightRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableRight", mDrawableRightRes);
            mDrawableTopRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableTop", mDrawableTopRes);
            mDrawableBottomRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "drawableBottom", mDrawableBottomRes);

            mBackgroundRes = attrs.getAttributeResourceValue(ANDROID_XMLNS, "background", mBackgroundRes);
        }

        init();
    }

    /**
     * 查看当前昼夜间模式
     */
    private void init() {
        // Only MODE_NIGHT_YES counts as night. Every other default mode counts as day.
        mNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

   /**
    * A direct pass-through that records no id, so a color set this way is lost on the next mode
    * change when a text color id is stored.
    */
   @Deprecated
    @Override
    public void setTextColor(@ColorInt int color) {
        super.setTextColor(color);
    }

    /**
     * Stores the id first and then loads it as a ColorStateList, so selector resources work. The
     * id must be a valid color resource, so callers check it for 0 first.
     */
    public void setTextColorRes(@ColorRes int textColorRes) {
        mTextColorRes = textColorRes;

        ColorStateList textColor = getResources().getColorStateList(mTextColorRes);
        super.setTextColor(textColor);
    }

    @Deprecated
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
    }

    /**
     * An id of 0 is ignored. The id is never stored, so this color is not reapplied on a mode
     * change.
     */
    public void setBackgroundColorRes(@ColorRes int colorRes) {
        if (colorRes == 0) {
            return;
        }
        super.setBackgroundColor(getResources().getColor(colorRes));
    }


    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        // The id is stored even when it is 0. A 0 leaves the current background in place rather
        // than clearing it.
        mBackgroundRes = resid;
        if (0!=mBackgroundRes)
            super.setBackgroundResource(mBackgroundRes);
    }

@Deprecated
    @Override
    public void setCompoundDrawables(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * For each side, an id of 0 keeps that side's current drawable. This method can therefore
     * replace drawables but never remove them. For example, (leftId, 0, 0, 0) changes only the
     * left drawable.
     */
    public void setCompoundDrawablesRes(@DrawableRes int leftDrawableRes, @DrawableRes int topDrawableRes,
                                        @DrawableRes int rightDrawableRes, @DrawableRes int bottomDrawableRes) {

        Drawable[] currentDrawables = getCompoundDrawables();
        Drawable leftDrawable = (leftDrawableRes != 0 ? getResources().getDrawable(leftDrawableRes) : null);
        if (leftDrawable == null) {
            leftDrawable = currentDrawables[0];
        }
        Drawable topDrawable = (topDrawableRes != 0 ? getResources().getDrawable(topDrawableRes) : null);
        if (topDrawable == null) {
            topDrawable = currentDrawables[1];
        }
        Drawable rightDrawable = (rightDrawableRes != 0 ? getResources().getDrawable(rightDrawableRes) : null);
        if (rightDrawable == null) {
            rightDrawable = currentDrawables[2];
        }
        Drawable bottomDrawable = (bottomDrawableRes != 0 ? getResources().getDrawable(bottomDrawableRes) : null);
        if (bottomDrawable == null) {
            bottomDrawable = currentDrawables[3];
        }
        // Every drawable passed here, including the kept ones, gets bounds equal to its intrinsic
        // size.
        super.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Corrects the mode first and then registers for later changes.
        adjustNightModeIfNeed();
        MessageBus.getInstance().register(this);
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageBus.getInstance().unregister(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.d(TAG, "onVisibilityChanged()");
        if (visibility == VISIBLE) {
            MessageBus.getInstance().register(this);

            // 非界面创建时刻修正昼夜间模式
            adjustNightModeIfNeed();
        } else {
            MessageBus.getInstance().unregister(this);
        }
    }

    /**
     * 判定是否修改自身的夜间状态以切换至期望状态
     */
    private void adjustNightModeIfNeed() {
        boolean nightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;

        // Reapplies resources only when the mode differs from the last one applied.
        if (nightMode != mNightMode) {
            mNightMode = nightMode;
            onNightModeChanged(mNightMode);
        }
    }

    @Subscriber
    public void onNightModeChanged(NightModeChangedEvent event) {
        // The event path reapplies resources without comparing, even when the mode is unchanged.
        onNightModeChanged(event.nightMode);
    }


    /**
     * 按缓存的资源id重新加载文字颜色、背景和图标
     *
     * @param nightMode true 期望切换至夜间状态 / false 期望切换至日间状态
     */
    private void onNightModeChanged(boolean nightMode) {
        Logger.d(TAG, "onNightModeChanged()");
        mNightMode = nightMode;

        // The text color is reloaded through setTextColorRes, which stores the same id again.
        if (0!=mTextColorRes) {

            setTextColorRes(mTextColorRes);
        }
        if ( 0!=mBackgroundRes) {


            // The kind of the current background decides how the stored id is read: as a color for
            // a ColorDrawable, as a drawable otherwise. With no background, nothing is set. The
            // deprecated pass-throughs used here leave the stored id unchanged.
            if (getBackground() instanceof ColorDrawable) {
                setBackgroundColor(getResources().getColor(mBackgroundRes));
            } else if (getBackground() != null) {
                setBackgroundDrawable(getResources().getDrawable(mBackgroundRes));
            }
        }
        // This runs even when no drawable ids are stored. The zero ids make each side keep its
        // current drawable, which only resets its bounds.
        setCompoundDrawablesRes(mDrawableLeftRes, mDrawableTopRes, mDrawableRightRes, mDrawableBottomRes);

    }

}
