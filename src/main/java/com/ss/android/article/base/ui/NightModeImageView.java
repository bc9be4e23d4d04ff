/*
 * An AppCompatImageView that remembers the resource ids of its image and background and reloads
 * them from resources when the day/night mode changes. It learns of a change in two ways: a
 * MessageBus NightModeChangedEvent while it is registered, and a check against AppCompatDelegate's
 * default mode when it is attached or becomes visible. Registration follows attach, detach and
 * visibility. Only ids from XML, setImageResource or setImageResourceId are tracked. Drawables or
 * colors set directly are not reapplied.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.ss.android.messagebus.MessageBus;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.night.NightModeChangedEvent;

public class NightModeImageView extends AppCompatImageView {

    private static final String TAG = "NightModeImageView";

    /**
     * An id of 0 means none is known, so the background is not reloaded. Only the XML background
     * attribute sets this, because setBackgroundRes does not store its id.
     */
    private int backgroundResId; // 背景图(selector也行)key
    private int srcResId; // src图(selector也行)key

    private boolean nightMode; // 当前的夜间模式/日间模式

    public NightModeImageView(Context context) {
        this(context, null);
    }

    public NightModeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NightModeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        if(null!=attrs) {
            // If an attribute is missing or is not a resource reference, the current value, 0, is
            // kept.
            srcResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", srcResId);
            backgroundResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", backgroundResId);
        }

        updateNightMode();
    }

    /**
     * 更新当前的夜间模式状态
     */
    private void updateNightMode() {

        // Only MODE_NIGHT_YES counts as night. Every other default mode counts as day.
        nightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }



    /**
     * This and the other deprecated overrides only pass the call through. They record no id, so
     * whatever they set is not restored on a mode change.
     */
    @Deprecated
    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }

    @Deprecated
    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    /**
     * An id of 0 clears the background to null. The id is not stored.
     */
    public void setBackgroundRes(@DrawableRes int backgroundResId) {

        Drawable bg = null;
        if(0!=backgroundResId)
            bg = getResources().getDrawable(backgroundResId);
        super.setBackgroundDrawable(bg);

    }

    @Deprecated
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        super.setBackgroundColor(color);
    }

    /**
     * An id of 0 is ignored, and the current background stays.
     */
    public void setBackgroundColorRes(@ColorRes int colorRes) {
        if (colorRes == 0) {
            return;
        }
        super.setBackgroundColor(getResources().getColor(colorRes));
    }

    @Deprecated
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    /**
     * Storing the id means a later mode change reloads this image.
     */
    @Deprecated
    @Override
    public void setImageResource(@DrawableRes int resId) {
        // 缓存新的图片资源id
        srcResId = resId;
        super.setImageResource(resId);
    }

    /**
     * The id is stored even when it is 0. A 0 then leaves the current image in place instead of
     * clearing it.
     */
    public void setImageResourceId(@DrawableRes int resId) {

        srcResId = resId;
        if (0!=srcResId) {
            super.setImageDrawable(getResources().getDrawable(resId));
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MessageBus.getInstance().register(this);

        // Checked after registering, in case the mode changed while the view was detached.
        checkNightMode();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageBus.getInstance().unregister(this);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility passed in belongs to changedView, which may be this view or one of its
        // ancestors.
        if (visibility == VISIBLE) {
            MessageBus.getInstance().register(this);

            // 非界面创建时刻修正昼夜间模式
            checkNightMode();
        } else {
            MessageBus.getInstance().unregister(this);
        }
    }

    private void checkNightMode() {

        boolean newNightMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        // Reloads only when the mode differs from the last one applied, so attaching again in the
        // same mode costs nothing.
        if (newNightMode != nightMode) {
            nightMode = newNightMode;
            applyNightMode(nightMode);
        }
    }

    @Subscriber
    public void onNightModeChanged(NightModeChangedEvent event) {
        // The event path reloads without comparing, even when the mode is unchanged.
        applyNightMode(event.nightMode);
    }

    /**
     * 按缓存的资源id重新加载背景和图片
     *
     * @param nightMode true 期望切换至夜间状态 / false 期望切换至日间状态
     */
    private void applyNightMode(boolean nightMode) {

        // Recording the mode lets a later checkNightMode compare against it.
        this.nightMode = nightMode;
        // The background type decides how backgroundResId is reapplied: as a colour or as a
        // drawable. With no background, nothing is set. An id of 0 leaves the background as it
        // is.
        if (getBackground() instanceof ColorDrawable) {
            setBackgroundColorRes(backgroundResId);
        } else if (getBackground() != null && backgroundResId != 0) {
            setBackgroundRes(backgroundResId);
        }

        // Reloaded through setImageResourceId, which loads the drawable again from resources.
        if (srcResId !=0) {
            setImageResourceId(srcResId);
        }

    }


}
