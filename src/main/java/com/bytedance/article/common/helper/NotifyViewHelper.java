/*
 * Controls a transparent spacer row for a RecyclerView list, whose height is notifyHeight when
 * shown and 0 when collapsed. getNotifyView must be called first, since the spacer methods do
 * nothing while notifyView is null. playScaleAnimations animates the refresh and new-article views
 * and, on success, posts showNotifyView to the main thread. hideWithAnimation and onPullScrolled
 * collapse the spacer again, either at once or through one ValueAnimator that is built lazily and
 * reused, and hideWithAnimation also slides a cover view away.
 */
package com.bytedance.article.common.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.bytedance.common.utility.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.ss.android.article.base.R;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.newmedia.BaseAppData;

public class NotifyViewHelper {

    private Context context;
    private View notifyView;
    private int notifyHeight;
    private ValueAnimator animator;
    private Handler handler;

    public NotifyViewHelper(Context context) {
        this.context = context;
        this.notifyHeight = this.context.getResources().getDimensionPixelOffset(R.dimen.notify_view_height);
        // Bound to the main looper so the posted showNotifyView runnable touches views on the UI
        // thread.
        this.handler = new Handler(this.context.getMainLooper());
    }

    /**
     * Creates the notify view on the first call; later calls return the same view.
     *
     * @param isStaggered whether the list uses a StaggeredGridLayoutManager
     * @param initActive  whether the view starts expanded and visible
     */
    public View getNotifyView(boolean isStaggered, boolean initActive) {
        // The view is cached, so isStaggered and initActive only take effect on the first call;
        // the LayoutParams class must match the list's layout manager.
        if (notifyView == null) {
            notifyView = new View(context);
            if (isStaggered) {
                notifyView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, initActive ? notifyHeight : 0));
            } else {
                notifyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, initActive ? notifyHeight : 0));
            }
            notifyView.setBackgroundColor(Color.TRANSPARENT);
            notifyView.setVisibility(initActive ? View.VISIBLE : View.GONE);
        }
        return notifyView;
    }

    public void hideWithAnimation(final View coverView) {
        // if coverView is hided or gone, don't do collapse animation.
        boolean animatedChangedScroll = coverView != null && coverView.getVisibility() == View.VISIBLE
                && notifyView != null && notifyView.getVisibility() == View.VISIBLE && notifyView.getParent() != null;
        // With false, a visible spacer is set to height 0 and hidden immediately instead of being
        // animated.
        animateNotifyView(animatedChangedScroll);

        if (coverView != null && coverView.getVisibility() == View.VISIBLE) {
            // Without the slide the cover is hidden directly and NOTIFY_COVER_HIDDEN is not sent;
            // that notification only follows the slide-out.
            if (!animatedChangedScroll) {
                UIUtils.setViewVisibility(coverView, View.GONE);
            } else {
                // Slides the cover up by its own height (-1 relative to self) over 200 ms, then
                // hides it.
                TranslateAnimation hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.f);
                hideAnimation.setDuration(200);
                hideAnimation.setInterpolator(new LinearInterpolator());
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        UIUtils.setViewVisibility(coverView, View.GONE);
                        CallbackCenter.notifyCallback(BaseAppData.NOTIFY_COVER_HIDDEN, "");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                coverView.clearAnimation();
                coverView.startAnimation(hideAnimation);
            }
        }
    }

    /**
     * Acts only if the spacer exists and is VISIBLE. false sets height 0 and GONE right away; true
     * animates notifyHeight down to 0 over 200 ms.
     */
    private void animateNotifyView(boolean shown) {
        if (notifyView != null && notifyView.getVisibility() == View.VISIBLE) {
            if (!shown) {
                // -3 keeps the current width
                UIUtils.updateLayout(notifyView, -3, 0);
                UIUtils.setViewVisibility(notifyView, View.GONE);
            } else {
                if (animator == null) {
                    // Built on first use and bound to the notifyView present then; later calls
                    // reuse it.
                    animator = ValueAnimator.ofInt(new int[]{notifyHeight, 0}).setDuration(200L);
                    animator.addListener(new AnimationViewHelper.CollapseAnimatorListener(notifyView, new AnimationViewHelper.NotifyAnimationCallback() {
                        @Override
                        public void onCollapseFinished(View animatedView, Animator animation, boolean cancel) {
                            // A cancel, from showNotifyView or from a restart below, leaves the
                            // spacer VISIBLE at its partial height; only a completed run hides it.
                            if (!cancel) {
                                UIUtils.setViewVisibility(notifyView, View.GONE);
                            }
                        }
                    }));
                    animator.addUpdateListener(new AnimationViewHelper.ViewHeightUpdater(notifyView));
                    animator.setInterpolator(new LinearInterpolator());
                } else {
                    // Stops a running collapse before start() so each collapse begins again from
                    // notifyHeight.
                    animator.cancel();
                }
                animator.start();
            }
        }
    }

    private void showNotifyView() {
        if (notifyView == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancelling first stops a running collapse from overwriting the restored height
                // on its next frame.
                if (animator != null) {
                    animator.cancel();
                }
                UIUtils.updateLayout(notifyView, -3, notifyHeight);
                UIUtils.setViewVisibility(notifyView, View.VISIBLE);
            }
        });
    }

    public void playScaleAnimations(final View refreshView, final View newArticleView, boolean updateSuccess) {
        // Both views are required; if either is null nothing is animated and the spacer is not
        // shown.
        if (newArticleView != null && refreshView != null) {
            UIUtils.setViewVisibility(newArticleView, View.VISIBLE);
            UIUtils.setViewVisibility(refreshView, View.VISIBLE);
            ObjectAnimator animatorRefreshShow = ObjectAnimator.ofFloat(refreshView, "ScaleX", new float[]{0.95f, 1f});
            ObjectAnimator animatorRefreshShowAlpha = ObjectAnimator.ofFloat(refreshView, "alpha", new float[]{0.7f, 1f});
            ObjectAnimator animatorTipsY = ObjectAnimator.ofFloat(newArticleView, "ScaleY", new float[]{.8f, 1f});
            ObjectAnimator animatorTipsX = ObjectAnimator.ofFloat(newArticleView, "ScaleX", new float[]{.8f, 1f});
            animatorRefreshShow.setInterpolator(new AccelerateInterpolator());
            // Through BounceInterpolator the tips scale overshoots: at progress 0.6 the value is
            // 0.8 + 0.2 × 1.2 = 1.04 before ending at 1.0.
            animatorTipsX.setInterpolator(new BounceInterpolator());
            animatorTipsY.setInterpolator(new BounceInterpolator());
            AnimatorSet tipsAnimatorSet = new AnimatorSet();
            tipsAnimatorSet.playTogether(animatorTipsX, animatorTipsY);
            AnimatorSet refreshAnimatorSet = new AnimatorSet();
            refreshAnimatorSet.playTogether(animatorRefreshShow, animatorRefreshShowAlpha);

            refreshAnimatorSet.setDuration(250);
            tipsAnimatorSet.setDuration(250);

            refreshAnimatorSet.start();
            tipsAnimatorSet.start();
            // Only a successful update expands the spacer, after both 250 ms animations have been
            // started.
            if (updateSuccess) {
                showNotifyView();
            }
        }
    }

    public boolean isCollapsed() {
        // True when the spacer is missing, not VISIBLE, or laid out with height 0; getHeight
        // reflects the last layout pass, so a spacer just expanded by showNotifyView can still
        // read as collapsed.
        return getVisibleHeight() == 0 ? true : false;
    }

    private int getVisibleHeight() {
        return notifyView != null && notifyView.getVisibility() == View.VISIBLE ? notifyView.getHeight() : 0;
    }


    public void onPullScrolled(PullToRefreshBase<?> refreshView, int l, int t, int oldl, int oldt) {
        // Reacts only to the move from t == 0 to a non-zero t, the first scroll step away from the
        // top; later steps are ignored.
        if (refreshView != null && oldt == 0 && t != 0) {
            // scroll out of top
            int visibleHeight = getVisibleHeight();
            // notify view visible
            if (visibleHeight > 0) {
                // scroll up 'visibleHeight' pixels
                if (refreshView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                    // The height was read before animateNotifyView(false) sets it to 0, so the
                    // offset matches the spacer being removed, e.g. -40 for a 40 px spacer.
                    refreshView.pullOffset(-visibleHeight);
                }
                animateNotifyView(false);
            }
        }

    }

    public void cancelAnimation() {
        if (animator == null) {
            return;
        }
        // Removing listeners before cancel keeps the cancel from reaching
        // CollapseAnimatorListener; the animator object itself is kept, so a later collapse reuses
        // it without those listeners.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.cancel();
    }
}
