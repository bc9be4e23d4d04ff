/*
 * Binds a hot talk list row by caching, after its layout is inflated, a text view, a frame and two
 * HotTalkReasonView children found by id. The constructors only pass through to
 * ImpressionLinearLayout, so these fields stay null until onFinishInflate runs.
 */
package com.ss.android.wenda.hottalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionLinearLayout;
import com.ss.android.wenda.R;

public class HotTalkListItemView extends ImpressionLinearLayout {
    private TextView hotTalkText;
    private FrameLayout reasonItemFrame;
    private HotTalkReasonView reasonView1;
    private HotTalkReasonView reasonView2;


    public HotTalkListItemView(Context context) {
        super(context);
    }

    public HotTalkListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotTalkListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup is cast to the type the layout must hold under that id, and a mismatch
        // throws ClassCastException during inflation.
        hotTalkText = (TextView) findViewById(R.id.hot_talk_text);
        reasonItemFrame = (FrameLayout) findViewById(R.id.hot_talk_reason_item);
        reasonView1 = (HotTalkReasonView) findViewById(R.id.hot_talk_reason_item1);
        reasonView2 = (HotTalkReasonView) findViewById(R.id.hot_talk_reason_item2);

    }
}
