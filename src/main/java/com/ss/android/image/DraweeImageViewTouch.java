/*
 * Shows a Fresco-loaded image in a zoomable ImageViewTouch by keeping a DraweeHolder and
 * installing its top-level drawable as the view's drawable. Setting a hierarchy or controller
 * re-installs that drawable, and window attach, detach and temporary detach are forwarded to the
 * holder so its controller is attached only while the view is shown.
 */
package com.ss.android.image;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.common.internal.Objects;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SettableDraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;
import com.ss.android.common.imagezoom.ImageViewTouch;

/**
 * 带有缩放手势的ImageView,加载使用了fresco, 基于ImageViewTouch在原生ImageView基础上的增强
 */
public class DraweeImageViewTouch extends ImageViewTouch {
    private DraweeHolder<SettableDraweeHierarchy> mHolder;

    public DraweeImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder(context);

    }


    private void initHolder(Context context) {
        // The holder starts without a hierarchy, so setHierarchy must run before the view gets a
        // drawable from it.
        mHolder = DraweeHolder.create(null, context);
    }

    public void setHierarchy(SettableDraweeHierarchy hierarchy) {
        mHolder.setHierarchy(hierarchy);
        // Goes through super so the hierarchy's drawable replaces whatever image the view held.
        super.setImageDrawable(mHolder.getTopLevelDrawable());
    }

    public void setController(@Nullable DraweeController draweeController) {
        mHolder.setController(draweeController);
        super.setImageDrawable(mHolder.getTopLevelDrawable());
    }

    @Nullable
    public DraweeController getController() {
        return mHolder.getController();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHolder.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHolder.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach is treated like a full detach.
        mHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mHolder.onAttach();
    }
    @Override
    public String toString() {
        // mHolder is still null if this runs during the superclass constructor, before initHolder.
        return Objects.toStringHelper(this)
                .add("holder", mHolder != null ? mHolder.toString() : "<no holder set>")
                .toString();
    }
}
