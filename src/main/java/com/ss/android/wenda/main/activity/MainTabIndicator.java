/*
 * A tab indicator layout that finds its title, icon, tip tag and dot children once inflated and
 * exposes them as public fields for callers to fill in; the fields stay null until onFinishInflate
 * has run.
 */
package com.ss.android.wenda.main.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.article.base.ui.TagView;
import com.ss.android.wenda.R;

public class MainTabIndicator extends RelativeLayout {
    public View dotView;
    public ImageView iconView;
    public TagView tipView;
    public TextView titleView;

    public MainTabIndicator(Context context) {
        super(context);
    }

    public MainTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = (TextView) findViewById(R.id.indicator_title);
        this.iconView = (ImageView) findViewById(R.id.indicator_icon);
        this.tipView = (TagView) findViewById(R.id.indicator_tip);
        // The tip tag is configured straight after lookup, so a layout without indicator_tip fails
        // here.
        this.tipView.setTagType(-1);
        this.dotView = findViewById(R.id.indicator_dot);
    }
}
