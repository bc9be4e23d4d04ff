/*
 * Puts a Fresco-loaded image into text as a fixed-size drawable on the baseline. A DraweeHolder is
 * made lazily, by whichever of getDrawable or attach runs first, and its top-level drawable is
 * what the text draws. attach sets the image controller once, routes the drawable's invalidations
 * to the view and starts the load; detach stops it and drops the view link.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.ss.android.common.app.AbsApplication;

/**
 * An image in text, loaded by Fresco from its url once the text view it sits in is attached, at a
 * fixed size. The view must attach and detach the span with its own window state.
 */
public class DraweeImageSpan extends DynamicDrawableSpan {
    private final String mUri;
    private final boolean mAutoPlayAnimations;
    private final int mWidth;
    private final int mHeight;
    private DraweeHolder<GenericDraweeHierarchy> mHolder;
    /**
     * Used when no holder can be made because no context is available, so getDrawable never
     * returns null.
     */
    private final Drawable mEmpty = new ColorDrawable(0);

    private DraweeImageSpan(Builder builder) {
        super(ALIGN_BASELINE);
        mUri = builder.mUri;
        mAutoPlayAnimations = builder.mAutoPlayAnimations;
        mWidth = builder.mWidth;
        mHeight = builder.mHeight;
    }

    private DraweeHolder<GenericDraweeHierarchy> holder(Context context) {
        // Made once; a holder first made with the application context in getDrawable is kept, and
        // later calls with another context reuse it.
        if (mHolder == null && context != null) {
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).build();
            mHolder = DraweeHolder.create(hierarchy, context);
        }
        return mHolder;
    }

    @Override
    public Drawable getDrawable() {
        DraweeHolder<GenericDraweeHierarchy> holder = holder(AbsApplication.getAppContext());
        Drawable drawable = holder != null ? holder.getTopLevelDrawable() : mEmpty;
        // Bounds are set on every call, so the image always takes the builder's size whatever the
        // loaded bitmap's size.
        drawable.setBounds(0, 0, mWidth, mHeight);
        return drawable;
    }

    /**
     * Starts loading and lets the view redraw as the image arrives.
     */
    public void attach(View view) {
        DraweeHolder<GenericDraweeHierarchy> holder = holder(view.getContext());
        if (holder == null) {
            return;
        }
        try {
            // The controller is set only once, so attaching again after a detach restarts the same
            // request instead of building a new one.
            if (holder.getController() == null) {
                holder.setController(Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(mUri))
                        .setAutoPlayAnimations(mAutoPlayAnimations)
                        .build());
            }
        } catch (Throwable ignored) {
            // Fresco not initialised: the span stays empty
        }
        Drawable drawable = getDrawable();
        // Routes the drawable's invalidations to the text view, which is how the view redraws when
        // the image arrives.
        drawable.setCallback(view);
        holder.onAttach();
    }

    public void detach() {
        if (mHolder != null) {
            mHolder.onDetach();
            // Clears the callback so the holder's drawable no longer holds the detached view.
            mHolder.getTopLevelDrawable().setCallback(null);
        }
    }

    public static class Builder {
        private final String mUri;
        private final boolean mAutoPlayAnimations;
        /**
         * Default size in pixels when setSize is not called.
         */
        private int mWidth = 100;
        private int mHeight = 100;

        public Builder(String uri, boolean autoPlayAnimations) {
            // A null url is stored as an empty string, so Uri.parse in attach never receives null.
            mUri = uri != null ? uri : "";
            mAutoPlayAnimations = autoPlayAnimations;
        }

        public Builder setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public DraweeImageSpan build() {
            return new DraweeImageSpan(this);
        }
    }
}
