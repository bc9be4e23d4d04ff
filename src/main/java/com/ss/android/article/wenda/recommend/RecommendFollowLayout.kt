/*
 * Shows a horizontal list of recommended users to follow, with a title and a "more" link.
 * onFinishInflate binds the child views and sets up the list. bindData then builds a new adapter,
 * hands it the callbacks and style stored earlier, and registers this view with FollowManager.
 * initHelper undoes that binding and unregisters. Follow changes reported by FollowManager update
 * the matching user and refresh that item, and in one case scroll to it. Callbacks and the style
 * mode reach the adapter only when bindData creates it, so they must be set before bindData is
 * called.
 */
package com.ss.android.article.wenda.recommend

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.article.common.impression.ImpressionCallback
import com.bytedance.article.common.impression.ImpressionLinearLayout
import com.bytedance.article.common.impression.ImpressionTarget
import com.bytedance.article.common.util.isNotNullOrEmpty
import com.bytedance.article.common.util.isNotEmpty
import com.bytedance.article.common.utils.ViewUtils
import com.bytedance.common.utility.UIUtils
import com.ss.android.account.follow.FollowManager
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.account.model.BaseUserRelation
import com.ss.android.article.base.R
import com.ss.android.article.base.feature.app.schema.AdsAppActivity
import com.ss.android.article.wenda.widget2.ItemSpacingDecoration
import com.ss.android.article.wenda.widget2.SlideRecyclerView
import com.ss.android.wenda.api.entity.answerlist.RecommendFollowData
import com.ss.android.wenda.api.entity.common.User

class RecommendFollowLayout : ImpressionLinearLayout, FollowManager.UserActionListener {

    private lateinit var triangleView: ImageView
    private lateinit var triangleLayout: View
    private lateinit var followContainer: View
    private lateinit var recommendTitleTv: TextView
    private lateinit var recommendMoreTv: TextView
    private lateinit var recyclerView: SlideRecyclerView
    private lateinit var followTopLayout: View

    /**
     * A new adapter is created on every bindData with non-empty data.
     */
    private var adapter: RecommendFollowAdapter? = null
    /**
     * A non-null value means the view is bound. bindDataIfAbsent checks it and initHelper clears
     * it.
     */
    private var followData: RecommendFollowData? = null

    /**
     * The callbacks are stored here so that each new adapter can be given them in bindData.
     */
    private var userCardFollowCallback: ((followed:Boolean,userId:String?,position:Int)->Unit)? = null
    private var moreClickCallback: (() -> Unit)? = null
    private var footerClickCallback: (() -> Unit)? = null
    private var impressionItem: ImpressionTarget<*>? = null
    private var impressionCallback: ImpressionCallback? = null

    /**
     * 0 is the default; applyFlatStyle sets 1 and applyPaddedStyle sets 2. The value is passed to
     * the adapter as its card style.
     */
    private var layoutMode: Int = 0

    /**
     * Kept in a field so that applyPaddedStyle can remove it and put a different one in its place.
     */
    private lateinit var itemDecoration: RecyclerView.ItemDecoration

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // bindViews must run first, because setupRecyclerView uses the lateinit views it assigns.
        bindViews()
        setupRecyclerView()
    }

    private fun bindViews(){
        triangleLayout = findViewById<View>(R.id.recommend_triangle_layout)
        triangleView = findViewById<ImageView>(R.id.recommend_triangle)
        followContainer = findViewById<View>(R.id.recommend_follow_container)
        followTopLayout = findViewById<View>(R.id.recommend_follow_top_layout)
        recommendTitleTv = findViewById<TextView>(R.id.recommend_title_tv)
        recommendMoreTv = findViewById<TextView>(R.id.recommend_more_tv)
        recyclerView = findViewById<SlideRecyclerView>(R.id.recommend_recycler_view)
    }

    private fun setupRecyclerView(){
        // 初始化设置为GONE
        visibility = View.GONE

        // 横向列表
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        recyclerView.setHasFixedSize(true)

        itemDecoration = ItemSpacingDecoration(UIUtils.dip2Px(context, 6f).toInt(), UIUtils.dip2Px(context, 16f).toInt(), 1);
        recyclerView.addItemDecoration(itemDecoration)


        (recyclerView.itemAnimator as? SimpleItemAnimator)?.let {
            // With change animations off, the notifyItemChanged calls made on follow updates
            // redraw the item without a change animation.
            it.supportsChangeAnimations = false
        }

        // 扩大“更多”点击区域
        ViewUtils.extendTouchArea(recommendMoreTv, 6, true)
    }

    fun bindData(data: RecommendFollowData) {
        // A null or empty list only hides the view. A previously bound followData and adapter stay
        // in place.
        if (data.reco_follow_users.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            followData = data
            // If the title is null or empty, the text view keeps whatever title it showed before.
            data.recommend_title?.let {
                if (it.isNotEmpty()) {
                    recommendTitleTv.text = it
                }
            }

            val schema = data.add_friend_schema
            recommendMoreTv.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(view: View?) {
                    // With an empty schema, a click does nothing at all, not even the more-click
                    // callback.
                    if (schema.isNotNullOrEmpty()) {
                        moreClickCallback?.invoke()
                        AdsAppActivity.startAdsAppActivity(context, schema, null)
                    }
                }
            })

            adapter = RecommendFollowAdapter(data)
            // Only callbacks set before this point reach the adapter, because later setters update
            // only the fields.
            userCardFollowCallback?.let { cb -> adapter?.setFollowListener(cb) }
            footerClickCallback?.let { cb -> adapter?.setFooterListener(cb) }
            impressionItem?.let { item -> adapter?.setImpressionManager(item) }
            impressionCallback?.let { cb -> adapter?.setImpressionGroup(cb) }
            // Pass the style before the adapter is attached, so a style method must be called
            // before bindData to take effect.
            adapter?.setCardStyle(layoutMode)
            recyclerView.adapter = adapter
            // Pairs with the removeListener call in initHelper. Without that call this view keeps
            // getting follow events.
            FollowManager.getInstance(context).addListener(this)
        }
    }

    fun bindDataIfAbsent(data: RecommendFollowData) {
        // Only the first call binds. Later calls are ignored until initHelper resets followData to
        // null.
        if (followData == null) {
            bindData(data)
        }
    }

    fun initHelper() {
        // Detaches the adapter and clears followData, so the next bindDataIfAbsent binds again.
        recyclerView.adapter = null
        recyclerView.removeAllViews()
        followData = null
        visibility = View.GONE
        FollowManager.getInstance(context).removeListener(this)
    }

    fun setUserCardFollowListener(callback: (followed: Boolean, userId: String?, position: Int) -> Unit){
        this.userCardFollowCallback = callback
    }

    fun setMoreClickListener(callback: () -> Unit){
        this.moreClickCallback = callback
    }

    fun setFooterClickListener(callback: () -> Unit){
        this.footerClickCallback = callback
    }

    fun setImpressionListeners(item: ImpressionTarget<*>?, callback: ImpressionCallback?) {
        this.impressionItem = item
        this.impressionCallback = callback
    }

    fun applyFlatStyle(){
        // The flat style changes the look only. It keeps the default item decoration and layout
        // sizes.
        triangleLayout.setVisibility(View.GONE)
        followContainer.setBackgroundColor(getResources().getColor(R.color.c6))
        layoutMode = 1
    }

    fun applyPaddedStyle(){
        triangleLayout.setVisibility(View.GONE)
        followContainer.setBackgroundColor(
            getResources().getColor(R.color.c6)
        )

        // The old decoration is removed first so its spacing is not added on top of the new
        // spacing.
        recyclerView.removeItemDecoration(itemDecoration)

        val topLayoutParams = followTopLayout.getLayoutParams() as ViewGroup.MarginLayoutParams
        topLayoutParams.height = UIUtils.dip2Px(getContext(), 36f).toInt()
        followTopLayout.setLayoutParams(topLayoutParams)
        followTopLayout.setPadding(0, UIUtils.dip2Px(getContext(), 6f).toInt(), 0, 0)

        val recyclerViewLayoutParams = recyclerView.getLayoutParams() as ViewGroup.MarginLayoutParams
        recyclerViewLayoutParams.bottomMargin = UIUtils.dip2Px(getContext(), 12f).toInt()
        recyclerView.setLayoutParams(recyclerViewLayoutParams)

        itemDecoration = ItemSpacingDecoration(UIUtils.dip2Px(getContext(), 1f).toInt(), UIUtils.dip2Px(getContext(), 11f).toInt(), 1);
        recyclerView.addItemDecoration(itemDecoration)

        // Like applyFlatStyle, this affects the adapter only if it runs before bindData.
        layoutMode = 2
    }

    fun setTriangleOffset(offset: Int) {
        // The offset is moved 5.5dp to the left. For example, 100px at density 2 gives a left
        // margin of 100 - 11 = 89.
        val offset = offset - UIUtils.dip2Px(getContext(), 5.5f).toInt()

        val layoutParams = triangleView.getLayoutParams() as LinearLayout.LayoutParams
        layoutParams.leftMargin = offset
        triangleView.setLayoutParams(layoutParams)
    }

    override fun onUserActionDone(actionType: Int, result: Int, baseUserRelation: BaseUserRelation?) {
        if (baseUserRelation != null) {
            // Only action type 1009 is handled, and only while data is bound.
            if (followData != null && actionType == 1009) {
                val users: Collection<User>? = followData?.reco_follow_users
                if (users != null) {
                    if (users.isNotEmpty()) {
                        for (user in users) {
                            // Ids are compared as strings, so the numeric mUserId is converted
                            // before matching.
                            if (TextUtils.equals(
                                    user.user_id,
                                    baseUserRelation.mUserId.toString()
                                )
                            ) {
                                user.is_following = if (baseUserRelation.isFollowing()) 1 else 0
                                // The user's index in the list is used as the adapter position to
                                // refresh.
                                adapter?.notifyItemChanged(users.indexOf(user))
                                // The scroll happens only when result is 100 and mNewSource is
                                // "217". Other follow changes just refresh the item.
                                if (result == 100 && TextUtils.equals(
                                        baseUserRelation.mNewSource,
                                        "217"
                                    )
                                ) {
                                    scrollToItem(users.indexOf(user))
                                }
                                // Stops at the first user whose id matches.
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loaded users are ignored. Only completed actions update the list.
     */
    override fun onUserLoaded(error: Int, baseUserRelation: BaseUserRelation?) {

    }

    private fun scrollToItem(position: Int) {
        val adapter: RecommendFollowAdapter = adapter ?: return
        // Out-of-range positions, such as -1 from indexOf, are ignored.
        if (position < 0 || position >= adapter.itemCount) return

        val recyclerView = recyclerView
        val layoutManager = recyclerView.layoutManager
        var firstVisiblePosition = 0
        if (layoutManager is LinearLayoutManager) {
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        }
        // The child index is relative to the first visible item. An off-screen position gives a
        // null child, and then nothing scrolls.
        val targetChild = recyclerView.getChildAt(position - firstVisiblePosition)
        targetChild?.let {
            // A child cut off on the left counts as starting at 0.
            val start = if (targetChild.left < 0) 0 else targetChild.left
            val end =
                targetChild.right + (targetChild.layoutParams as RecyclerView.LayoutParams).rightMargin
            // For example, with width 1000, left 900 and right 1200, end 1200 is past the width,
            // so the list scrolls 200 + 300 = 500. With left 100 and right 400 it scrolls 300.
            recyclerView.smoothScrollBy(
                if (end > recyclerView.width) end - recyclerView.width + end - start else end - start,
                0
            )
        }
    }



}
