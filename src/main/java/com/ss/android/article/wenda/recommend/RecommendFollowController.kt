/*
 * Lazily inflates a RecommendFollowLayout from a ViewStub, keeps it hidden, and later aims its
 * triangle at a given view.
 */
package com.ss.android.article.wenda.recommend

import android.graphics.Rect
import android.view.View
import android.view.ViewStub
import com.ss.android.article.base.R

class RecommendFollowController(recommendStub: ViewStub) {
    var layout: RecommendFollowLayout? = null
        private set
    var container: View? = null
        private set

    private var stub: ViewStub? = null
    private var shown = false

    init {
        stub = recommendStub
    }

    /**
     * Inflation happens at most once, because the stub leaves its parent after inflating and
     * layout is then set.
     */
    fun inflateLayout(view: View?) {
        if (null == layout && stub?.parent != null) {
            layout = stub?.inflate() as RecommendFollowLayout?
            layout?.visibility = View.GONE
            container = layout?.findViewById<View>(R.id.recommend_follow_container)
        }
    }

    // Points the layout at the horizontal center of the given view, once
    fun scheduleReveal(view: View?) {
        val recommendTop = view ?: return
        // The work is posted so the rect is read after layout; a view spanning 100 to 300 gives an
        // offset of 200.
        recommendTop.post(object : Runnable {
            override fun run() {
                if (shown) return
                val rect = Rect()
                recommendTop.getGlobalVisibleRect(rect)
                val offset = (rect.left + rect.right) / 2
                layout?.setTriangleOffset(offset)
                shown = true
            }
        })
    }
}
