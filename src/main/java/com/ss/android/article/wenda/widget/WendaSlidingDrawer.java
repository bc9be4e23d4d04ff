/*
 * Sliding drawer that only adds the two view constructors and the AutoLayoutSimple annotation on
 * top of SuperSlidingDrawer.
 */
package com.ss.android.article.wenda.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ss.android.account.customview.slidingdrawer.SuperSlidingDrawer;

import im.quar.autolayout.AutoLayoutSimple;

@AutoLayoutSimple
public class WendaSlidingDrawer extends SuperSlidingDrawer {
    public WendaSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WendaSlidingDrawer(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
