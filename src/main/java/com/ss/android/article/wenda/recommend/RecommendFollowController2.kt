/*
 * Drives a panel of recommended users to follow: it loads the list from the follow-recommendation
 * API and shows the panel either at once or through a 250 ms expand or collapse animation. The
 * delegate supplies the inflated layout and its container. This class fetches data or reuses the
 * cached followData, binds it to the layout, then animates the container height between 0 and
 * collapsedHeight while firing toggle and height callbacks. Every public entry that can show the
 * panel calls bindListeners first, which asks the delegate to inflate the layout and re-attaches
 * the stored listeners. Starting a new animation cancels the one held in animator.
 */
package com.ss.android.article.wenda.recommend

import android.support.v4.view.animation.PathInterpolatorCompat
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import com.bytedance.article.common.util.isNotEmpty
import com.bytedance.common.utility.UIUtils
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.nineoldandroids.animation.AnimatorSet
import com.nineoldandroids.animation.ObjectAnimator
import com.nineoldandroids.animation.ValueAnimator
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.common.app.AbsApplication
import com.ss.android.wenda.api.entity.SimpleApiResponse
import com.ss.android.wenda.api.entity.answerlist.RecommendFollowData
import com.ss.android.wenda.api.network.WendaApiCalls

class RecommendFollowController2(private val sourceId: String?) {

    companion object {

        /**
         * Cubic Bezier easing used by every height animation that has a container to resize.
         */
        val pullInterpolator: Interpolator =
                PathInterpolatorCompat.create(0.39f, 0.575f, 0.565f, 1.0f)
    }

    private var questionId: String? = null
    private var answerId: String? = null

    /**
     * Height the container grows to when expanding and starts from when collapsing: 264 dp
     * converted to pixels once, at construction.
     */
    private val collapsedHeight = UIUtils.dip2Px(AbsApplication.getAppContext(), 264f).toInt()

    private var delegate: RecommendFollowController? = null
    /**
     * Cached response. Once set, open and show skip the network and reuse it until clear resets it
     * to null.
     */
    var followData: RecommendFollowData? = null
        private set

    private var triggerView: View? = null

    /**
     * The running animation, or null. It is kept so that a new toggle or cancelAnimation can stop
     * it.
     */
    private var animator: Animator? = null

    var isPulledDown: Boolean = false

    /**
     * Toggle callbacks receive the caller's position and the target state: 1 for expand, 0 for
     * collapse.
     */
    private var onToggleStartListener: ((from: Int, to: Int) -> Unit)? = null
    private var onToggleEndListener: ((from: Int, to: Int) -> Unit)? = null
    /**
     * Called on every animation frame with the reveal flag and the current container height in
     * pixels.
     */
    private var onHeightChangeListener: ((type: Int, height: Int) -> Unit)? = null

    private var userCardFollowListener: ((follow: Boolean, userId: String?, position: Int) -> Unit)? = null

    private var moreClickListener: (() -> Unit)? = null

    private var footerClickListener: (() -> Unit)? = null

    constructor(questionId: String, sourceId: String?, answerId: String?) : this(sourceId) {
        this.questionId = questionId
        this.answerId = answerId
    }

    fun setRecommendDelegate(recommendDelegate: RecommendFollowController) {
        delegate = recommendDelegate
    }

    fun setTriggerView(view: View?) {
        this.triggerView = view
        // Chooses the direction from the layout's current visibility. A visible panel collapses;
        // anything else, including no layout yet, opens. Both use position 0.
        view?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                val layout = delegate?.layout
                if (layout != null && layout.visibility == View.VISIBLE) {
                    close(0)
                } else {
                    open(0)
                }
            }
        })
    }

    /**
     * Opens with animation. Without cached data it fetches first and animates only if the response
     * contains users. The layout is forced to GONE because animateExpand returns early unless the
     * visibility is exactly GONE.
     */
    fun open(position: Int) {
        bindListeners()
        val followData = this.followData
        if (followData == null) {
            fetchFollowData(position, true)
        } else {
            delegate?.layout?.bindDataIfAbsent(followData)
            delegate?.layout?.visibility = View.GONE
            animateExpand(position)
        }
    }

    fun close(position: Int) {
        animateCollapse(position)
    }

    /**
     * Shows the panel immediately, with no animation. A fetch from here passes position 1, which
     * goes unused because scrollOnStart is false.
     */
    fun show() {
        bindListeners()
        val followData = this.followData
        if (followData == null) {
            fetchFollowData(1, false)
        } else {
            delegate?.layout?.bindDataIfAbsent(followData)
            delegate?.layout?.visibility = View.VISIBLE
            this.followData?.isPulledDown = true
        }
    }

    /**
     * Hides instantly and leaves any running animation untouched.
     */
    fun hide() {
        followData?.isPulledDown = false
        delegate?.layout?.visibility = View.GONE
    }

    /**
     * Fetches ahead of time and binds the data to a hidden layout, so a later open can animate
     * without waiting. The listener fires only for a non-empty user list; failures do nothing.
     */
    fun preloadFollowData(preloadResponseListener :()->Unit) {
        bindListeners()
        WendaApiCalls.followRecommendUser(
                questionId, sourceId, answerId, object : Callback<SimpleApiResponse<RecommendFollowData>> {
            override fun onFailure(call: Call<SimpleApiResponse<RecommendFollowData>>?, throwable: Throwable?) {
            }

            override fun onResponse(call: Call<SimpleApiResponse<RecommendFollowData>>?, response: SsResponse<SimpleApiResponse<RecommendFollowData>>?) {
                response?.body()?.data?.takeIf { it.reco_follow_users.isNotEmpty() }?.let {
                    followData = it
                    delegate?.layout?.bindData(it)
                    delegate?.layout?.visibility = View.GONE
                    preloadResponseListener.invoke()
                }
            }
        })
    }

    fun setOnToggleStartListener(listener: (from: Int, to: Int) -> Unit) {
        onToggleStartListener = listener
    }

    fun setOnToggleEndListener(listener: (from: Int, to: Int) -> Unit) {
        onToggleEndListener = listener
    }

    fun setOnHeightChangeListener(listener: (type: Int, height: Int) -> Unit) {
        onHeightChangeListener = listener
    }

    fun setUserCardFollowListener(listener: (follow: Boolean, userId: String?, position: Int) -> Unit) {
        userCardFollowListener = listener
        // Applied at once if a layout already exists; bindListeners applies it again to layouts
        // inflated later.
        userCardFollowListener?.let { delegate?.layout?.setUserCardFollowListener(it) }
    }

    /**
     * Dropping the cache forces the next open or show to fetch again.
     */
    fun clear() {
        followData = null
        cancelAnimation()
    }

    fun cancelAnimation() {
        animator?.cancel()
        delegate?.layout?.initHelper()
    }

    /**
     * A failure, a missing body or an empty user list leaves followData unchanged and shows
     * nothing. scrollOnStart picks between an animated expand and an instant show.
     */
    private fun fetchFollowData(position: Int, scrollOnStart: Boolean) {
        WendaApiCalls.followRecommendUser(
                questionId, sourceId, answerId, object : Callback<SimpleApiResponse<RecommendFollowData>> {
            override fun onFailure(call: Call<SimpleApiResponse<RecommendFollowData>>?, throwable: Throwable?) {
            }

            override fun onResponse(call: Call<SimpleApiResponse<RecommendFollowData>>?, response: SsResponse<SimpleApiResponse<RecommendFollowData>>?) {
                response?.body()?.data?.takeIf { it.reco_follow_users.isNotEmpty() }?.let {
                    followData = it
                    delegate?.layout?.bindData(it)
                    if (scrollOnStart) {
                        delegate?.layout?.visibility = View.GONE
                        animateExpand(position)
                    } else {
                        delegate?.layout?.visibility = View.VISIBLE
                        followData?.isPulledDown = true
                    }
                }
            }
        })
    }

    private fun bindListeners() {
        // Inflation is passed the trigger view. Only the listeners that are set are pushed onto
        // the resulting layout.
        delegate?.inflateLayout(triggerView)
        userCardFollowListener?.let { delegate?.layout?.setUserCardFollowListener(it) }
        moreClickListener?.let { delegate?.layout?.setMoreClickListener(it) }
        footerClickListener?.let { delegate?.layout?.setFooterClickListener(it) }
    }

    private fun animateCollapse(position: Int) {
        val layout = delegate?.layout
        // Collapsing runs only from a visible panel. A missing or hidden layout returns without
        // firing any callback.
        if (layout == null || layout.visibility != View.VISIBLE) {
            return
        }

        var animation = createHeightAnimator(0)
        // Cancelling first lets the old animation's end listener clear animator before the new one
        // is stored. In the reverse order, that listener would null out the new reference.
        animator?.cancel()
        animator = animation
        animation.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                onToggleStartListener?.invoke(position, 0)
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                animator = null
                // On finish the panel is marked not pulled down and hidden before the end callback
                // runs.
                followData?.isPulledDown = false
                delegate?.layout?.visibility = View.GONE
                onToggleEndListener?.invoke(position, 0)
            }
        })
        animation.duration = 250
        animation.start()
    }

    private fun animateExpand(position: Int) {
        // scheduleReveal runs before the visibility check, so the delegate is notified even when
        // the expansion then returns early.
        delegate?.scheduleReveal(triggerView)
        val layout = delegate?.layout
        // Expansion needs exactly GONE; an INVISIBLE layout also returns here.
        if (layout == null || layout.visibility != View.GONE) {
            return
        }

        var animation = AnimatorSet()
        animator?.cancel()
        animator = animation
        // This local name shadows the field, so the end listener uses the qualified this@ form to
        // clear the field.
        val animator: Animator = ObjectAnimator
                .ofFloat(delegate?.layout, "alpha", 0.2f, 1.0f)
                .apply { interpolator = DecelerateInterpolator() }
        // A fade from 20% to full opacity plays alongside the height growth, both within the set's
        // 250 ms.
        animation.playTogether(animator, createHeightAnimator(1))
        animation.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // Made visible at the start so the growth can be seen; the layout had to be GONE
                // to pass the check above.
                delegate?.layout?.visibility = View.VISIBLE
                onToggleStartListener?.invoke(position, 1)
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                this@RecommendFollowController2.animator = null
                followData?.isPulledDown = true
                onToggleEndListener?.invoke(position, 1)
            }
        })
        animation.duration = 250
        animation.start()
    }

    // reveal == 0 shrinks the container from full height to zero, any other value grows it back
    private fun createHeightAnimator(reveal: Int): Animator {
        // reveal 0 runs from collapsedHeight down to 0, and any other value runs from 0 up to
        // collapsedHeight. For example, at density 3 a collapse goes 792 to 0.
        val animator = ValueAnimator.ofInt(if (reveal == 0) collapsedHeight else 0,
                if (reveal == 0) 0 else collapsedHeight)
        // With no container, the animator is returned without easing or an update listener, so it
        // only times the toggle callbacks.
        if (delegate?.container == null) {
            return animator
        }

        animator.interpolator = pullInterpolator
        animator.addUpdateListener { valueAnimator ->
            val layoutParams = delegate?.container?.layoutParams
            // The height is written into the existing params and then reassigned, so the container
            // is laid out again on each frame.
            layoutParams?.let { it.height = valueAnimator.animatedValue as Int }
            delegate?.container?.layoutParams = layoutParams
            onHeightChangeListener?.invoke(reveal, valueAnimator.animatedValue as Int)
        }
        return animator
    }
}
