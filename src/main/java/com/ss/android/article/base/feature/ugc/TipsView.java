package com.ss.android.article.base.feature.ugc;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A tip shown over a list (loading, loading failed), from the layout of its TipsType.
 */
public class TipsView extends FrameLayout {

    public TipsView(Context context, int layoutRes) {
        super(context);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
    }
}
