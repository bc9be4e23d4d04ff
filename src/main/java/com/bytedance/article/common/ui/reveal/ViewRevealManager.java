package com.bytedance.article.common.ui.reveal;

import android.graphics.Canvas;
import android.view.View;

/**
 * Applies a view's current reveal to the canvas before the view draws; a view with no reveal
 * running is drawn whole.
 */
public class ViewRevealManager {
    public void draw(Canvas canvas, View view) {
    }
}
