/*
 * Adds only constructors; touch handling comes unchanged from SSViewPager.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the full-screen image viewers.
 */
public class ImageViewTouchViewPager extends SSViewPager {

    public ImageViewTouchViewPager(Context context) {
        super(context);
    }

    public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
