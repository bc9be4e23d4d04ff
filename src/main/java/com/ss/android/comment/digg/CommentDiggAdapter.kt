/*
 * Adapter item that shows one CommentUser row. bind looks up the row's views from the holder, then
 * recycle fills in the avatar, name, verified badge, intro, badge images and following label.
 * Badge images go into the name wrapper through ImageLayoutHelper, using views from the shared
 * pool. recycle first removes every wrapper child from index 1 onward, keeping the child at index
 * 0, and then appends the new badges. Tapping the row opens the user's profile through a throttled
 * listener, and two items compare equal when their users share a userId.
 */
package com.ss.android.comment.digg

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.article.common.helper.ProfileUrlBuilder
import com.bytedance.article.common.model.auth.ImageUrlUtils
import com.bytedance.common.utility.UIUtils
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.action.comment.model.CommentUser
import com.ss.android.article.base.feature.app.schema.AdsAppActivity
import com.ss.android.article.base.ui.PriorityLinearLayout
import com.ss.android.article.wenda.cell.AdapterItem
import com.ss.android.article.wenda.cell.BaseViewHolder
import com.ss.android.comment.CardViewPool
import com.ss.android.comment.ImageLayoutHelper
import com.ss.android.comment.R
import com.ss.android.image.AsyncImageView

/**
 * viewPools is handed to ImageLayoutHelper, so badge views move between this item and other users
 * of the same pool.
 */
class CommentDiggAdapter constructor(commentUser: CommentUser, private val viewPools: CardViewPool<View>) :
    AdapterItem<CommentUser>(commentUser) {
    // Opens the profile page of the bound user
    private val clickListener: ThrottledClickListener = object : ThrottledClickListener() {
        override fun onThrottledClick(v: View) {
            // Nothing opens when no data is bound; otherwise the profile URL is built from the
            // user's numeric id as a string.
            if (data != null) {
                val uri = ProfileUrlBuilder.buildProfileUrl(
                    (data as CommentUser).userId.toString()
                )
                AdsAppActivity.startAdsAppActivity(v.context, uri, null)
            }
        }
    }
    /**
     * These view references are reassigned on every bind, so they always point at the holder that
     * was bound last.
     */
    private var itemView: View? = null
    private var avatarView: AsyncImageView? = null
    private var nameView: TextView? = null
    private var verifiedView: AsyncImageView? = null
    private var introView: TextView? = null
    private var nameWrapper: PriorityLinearLayout? = null
    /**
     * Assigned only in bind; recycle reads it without a check, so recycle must not run before bind
     * has set it.
     */
    private lateinit var relationshipView: TextView
    override fun createViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.comment_digg_item,
                parent,
                false
            )
        )
    }

    override fun bind(holder: BaseViewHolder, position: Int) {
        super.bind(holder, position)
        itemView = holder.rootView
        avatarView = holder.findView(R.id.user_avatar) as AsyncImageView?
        nameView = holder.findView(R.id.user_name) as TextView?
        verifiedView = holder.findView(R.id.verified_view) as AsyncImageView?
        introView = holder.findView(R.id.user_intro) as TextView?
        nameWrapper = holder.findView(R.id.name_wrapper) as PriorityLinearLayout?
        relationshipView = holder.findView(R.id.relationship) as TextView
        // The actual filling happens in recycle, after all the views above have been looked up.
        recycle(data as CommentUser?)
    }

    fun recycle(user: CommentUser?) {
        // A null user leaves the previously bound contents in place.
        if (user == null) {
            return
        }
        if (avatarView != null) {
            avatarView!!.setUrl(user.avatarUrl)
        }
        if (nameView != null) {
            nameView!!.text = user.screenName
        }
        if (user.userVerified) {
            UIUtils.setViewVisibility(verifiedView, View.VISIBLE)
            ImageUrlUtils.bindAuthImage(verifiedView, user.userAuthInfo)
        } else {
            UIUtils.setViewVisibility(verifiedView, View.GONE)
        }
        // An empty or null description hides the intro line.
        if (TextUtils.isEmpty(user.description)) {
            UIUtils.setViewVisibility(introView, View.GONE)
        } else {
            UIUtils.setViewVisibility(introView, View.VISIBLE)
            if (introView != null) {
                introView!!.text = user.description
            }
        }
        if (itemView != null) {
            itemView!!.setOnClickListener(clickListener)
        }
        // Clears old badges from index 1 onward before adding this user's badges, so the badges do
        // not pile up when the holder is reused.
        ImageLayoutHelper.recycleImages(nameWrapper, 1, viewPools)
        ImageLayoutHelper.bindImages(
            nameWrapper?.context, user.authorBadge, nameWrapper,
            viewPools, nameWrapper?.context?.resources!!.getDimensionPixelSize(R.dimen.padding4)
        )
        // The label shows only when isFollowing is true, using the friend string when isFollowed
        // is also true and the concerned string otherwise.
        if (user.isFollowing()) {
            relationshipView.visibility = View.VISIBLE
            relationshipView.setText(
                if (user.isFollowed) R.string.friend_in_parenthese else R.string.concerned_in_parenthese
            )
        } else {
            relationshipView.visibility = View.GONE
        }
    }

    override fun getViewType(): Int {
        // A single view type, so every item of this kind shares comment_digg_item holders.
        return 0
    }

    // Items are equal when they show the same user
    override fun equals(obj: Any?): Boolean {
        // Equality requires exactly the same class and then compares only the bound users' userId
        // values.
        return if (obj == null || javaClass != obj.javaClass) {
            false
        } else (data as CommentUser).userId == ((obj as CommentDiggAdapter).data as CommentUser).userId
    }
}
