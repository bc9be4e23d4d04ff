/*
 * Holds the bottom action bar of a light answer card. After inflation it caches the digg layout
 * and the comment, share and forward views by id. The class defines no methods that fill or react
 * to these views.
 */
package com.ss.android.article.wenda.feed.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bytedance.article.common.ui.DiggLayout;
import com.bytedance.common.utility.view.DrawableCenterTextView;
import com.ss.android.article.wenda.feed.R;

public class LightAnswerBottomLayout extends LinearLayout {

    private DiggLayout diggLayout;
    private DrawableCenterTextView commentView, shareView, forwardView;

    public LightAnswerBottomLayout(Context context) {
        super(context);
    }

    public LightAnswerBottomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LightAnswerBottomLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The lookups run in onFinishInflate, so the fields stay null until the XML children exist.
     * Each cast throws ClassCastException if the layout uses a different view type for that id.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        diggLayout = (DiggLayout) findViewById(R.id.digg_layout);
        commentView = (DrawableCenterTextView) findViewById(R.id.comment_view);
        shareView = (DrawableCenterTextView) findViewById(R.id.share_view);
        forwardView = (DrawableCenterTextView) findViewById(R.id.forward_view);
    }
}
