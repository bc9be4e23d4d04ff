/*
 * Supplies two listeners for height animations driven by a nineoldandroids ValueAnimator.
 * ViewHeightUpdater writes each animated value into a view's height. CollapseAnimatorListener pins
 * that height to 0 when the animation ends and reports end or cancel through
 * NotifyAnimationCallback. Attached together to one animator they collapse a view, as
 * NotifyViewHelper does.
 */
package com.bytedance.article.common.helper;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.article.common.bus.event.SyncVideoPositionEvent;
import com.ss.android.messagebus.MessageBus;

public class AnimationViewHelper {
    public static class ViewHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
        private final View view;
        private final ViewGroup.LayoutParams layoutParams;

        public ViewHeightUpdater(View view) {
            this.view = view;
            // Captures the LayoutParams object once; every frame mutates and reapplies this same
            // object, so params set on the view later are not updated.
            layoutParams = view.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The cast needs Integer values, as from ValueAnimator.ofInt; a float animator would
            // throw ClassCastException here.
            layoutParams.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(layoutParams);
            MessageBus.getInstance().post(new SyncVideoPositionEvent(true));
        }
    }

    public static interface NotifyAnimationCallback {
        void onCollapseFinished(View animatedView, Animator animation, boolean cancel);
    }

    public static class CollapseAnimatorListener implements Animator.AnimatorListener {
        private final View view;
        private NotifyAnimationCallback callback;

        public CollapseAnimatorListener(View view, NotifyAnimationCallback callback) {
            this.view = view;
            this.callback = callback;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = 0;
            view.setLayoutParams(layoutParams);
            if (callback != null) {
                callback.onCollapseFinished(view, animation, false);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (callback != null) {
                callback.onCollapseFinished(view, animation, true);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }
    }
}
