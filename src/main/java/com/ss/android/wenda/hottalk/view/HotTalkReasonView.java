/*
 * Holds one recommendation reason by caching an image container, three AsyncImageView avatars and
 * a reason text view found by id once inflation ends. The constructors look nothing up, so the
 * fields are only usable after onFinishInflate, which runs when the view comes from an XML layout.
 */
package com.ss.android.wenda.hottalk.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.image.AsyncImageView;
import com.ss.android.wenda.R;

public class HotTalkReasonView extends LinearLayout {


    private View imageItemView;
    private AsyncImageView avatarView1;
    private AsyncImageView avatarView2;
    private AsyncImageView avatarView3;
    private TextView recommendReasonText;

    public HotTalkReasonView(Context context) {
        super(context);
    }

    public HotTalkReasonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HotTalkReasonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The image container is kept as a plain View and needs no cast, unlike the avatars and
        // text below.
        imageItemView = findViewById(R.id.image_item_view);
        avatarView1 = (AsyncImageView) findViewById(R.id.avatar1);
        avatarView2 = (AsyncImageView) findViewById(R.id.avatar2);
        avatarView3 = (AsyncImageView) findViewById(R.id.avatar3);
        recommendReasonText = (TextView) findViewById(R.id.recommend_reason);


    }
}
