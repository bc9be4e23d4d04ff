/*
 * ScrollableViewPager that lets a caller-supplied interceptor replace the measure specs before the
 * normal ViewPager measuring runs.
 */
package com.ss.android.article.wenda.widget.viewpager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * ViewPager中添加了measure拦截的功能
 */
public class MeasuredViewPager extends ScrollableViewPager {

    public interface MeasureInterceptor {

        /**
         * 返回需要使用的宽高,宽度为第一个，高度为第二个，如果返回null或者小于两个元素，则直接使用传入的宽高
         */
        int[] intercept(int width, int height);
    }


    public MeasuredViewPager(@NonNull Context context) {
        super(context);
    }

    public MeasuredViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private MeasureInterceptor measureInterceptor;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureInterceptor != null) {
            // The interceptor receives the raw MeasureSpec ints exactly as passed to onMeasure,
            // not pixel sizes, and must return specs too.
            int[] result = measureInterceptor.intercept(widthMeasureSpec, heightMeasureSpec);

            // Only the first two elements are used; a null result, a shorter array, or no
            // interceptor at all falls back to the original specs.
            if (result != null && result.length > 1) {
                super.onMeasure(result[0], result[1]);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Passing null removes the interceptor; a new one applies from the next measure pass.
     */
    public void setOnMeasureInterceptor(MeasureInterceptor interceptor) {
        this.measureInterceptor = interceptor;
    }
}
