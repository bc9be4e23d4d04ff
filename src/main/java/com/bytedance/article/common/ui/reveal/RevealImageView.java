/*
 * An image view whose drawing first goes through a ViewRevealManager, which can alter the canvas
 * before the normal image is drawn. getViewRevealManager exposes the manager so callers can drive
 * the effect.
 */
package com.bytedance.article.common.ui.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RevealImageView extends AppCompatImageView{
    /**
     * Each view gets its own manager, created with the view.
     */
    private ViewRevealManager revealManager = new ViewRevealManager();

    public RevealImageView(Context context) {
        super(context);
    }

    public RevealImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Save and restore sit in try/finally, so canvas changes made by the manager are undone
        // even if drawing throws.
        try{
            canvas.save();
            // The layout editor preview skips the reveal step and draws the plain image.
            if (!isInEditMode()) {
                revealManager.draw(canvas,this);
            }
            super.onDraw(canvas);
        }finally {
            canvas.restore();
        }
    }

    public ViewRevealManager getViewRevealManager(){
        return revealManager;
    }
}
