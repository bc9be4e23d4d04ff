package com.bytedance.article.common.helper;

import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.common.bus.event.SyncVideoPositionEvent;
import com.ss.android.messagebus.MessageBus;

public class AnimationViewHelper {
    /**
     * Each update sets the height, truncated to int, on the layout params cached at construction,
     * reapplies them, and posts SyncVideoPositionEvent(true). The view must have layout params
     * before this is created.
     */
    public static class ViewHeightUpdater implements com.nineoldandroids.a.o.b_2 {
        private final View view;
        private final ViewGroup.LayoutParams layoutParams;

        public ViewHeightUpdater(View view) {
            this.view = view;
            layoutParams = view.getLayoutParams();
        }

        @Override
        public void a(com.nineoldandroids.a.o animation) {
            layoutParams.height = (int) animation.m();
            view.setLayoutParams(layoutParams);
            MessageBus.getInstance().post(new SyncVideoPositionEvent(true));
        }
    }

    public static interface NotifyAnimationCallback {
        void onCollapseFinished(View animatedView, com.nineoldandroids.a.a_2 animation, boolean cancel);
    }

    /**
     * One callback forces the height to 0 and reports cancel false. The other reports cancel true
     * and leaves the height where it stopped. The last two do nothing.
     */
    public static class CollapseAnimatorListener implements com.nineoldandroids.a.a_2.a_3 {
        private final View view;
        private NotifyAnimationCallback callback;

        public CollapseAnimatorListener(View view, NotifyAnimationCallback callback) {
            this.view = view;
            this.callback = callback;
        }

        @Override
        public void a(com.nineoldandroids.a.a_2 animation) {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = 0;
            view.setLayoutParams(layoutParams);
            if (callback != null) {
                callback.onCollapseFinished(view, animation, false);
            }
        }

        @Override
        public void b(com.nineoldandroids.a.a_2 animation) {
            if (callback != null) {
                callback.onCollapseFinished(view, animation, true);
            }
        }

        @Override
        public void c(com.nineoldandroids.a.a_2 animation) {

        }

        @Override
        public void d(com.nineoldandroids.a.a_2 animation) {

        }
    }
}
