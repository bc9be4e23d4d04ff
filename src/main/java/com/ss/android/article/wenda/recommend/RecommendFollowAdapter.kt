/*
 * Feeds a RecyclerView with one row per recommended user, followed by a single footer row. The
 * constructor copies the user list and the footer schema from RecommendFollowData. The host then
 * sets the listeners, the impression objects and the card style. The card style picks both the
 * inflated layouts and the follow-button look, so it should be set before view holders are
 * created. Tapping a user's follow area toggles the follow through FollowManager, logs an event
 * and calls the listener, while tapping the row or the footer opens a schema.
 */
package com.ss.android.article.wenda.recommend

import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.article.common.impression.ImpressionCallback
import com.bytedance.article.common.impression.ImpressionTarget
import com.bytedance.article.common.impression.ImpressionView
import com.bytedance.article.common.model.auth.ImageUrlUtils
import com.bytedance.article.common.util.isNotNullOrEmpty
import com.bytedance.common.utility.UIUtils
import com.ss.android.account.follow.FollowManager
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.article.base.R
import com.ss.android.article.base.feature.app.schema.AdsAppActivity
import com.ss.android.article.wenda.utils.WendaUtils
import com.ss.android.common.lib.AppLogNewUtils
import com.ss.android.image.AsyncImageView
import com.ss.android.newmedia.app.AppLinkRouterActivity
import com.ss.android.newmedia.transfer.AppDownloadUtils
import com.ss.android.wenda.api.entity.answerlist.RecommendFollowData
import com.ss.android.wenda.api.entity.common.User
import com.bytedance.article.common.utils.ViewUtils
import org.json.JSONException
import org.json.JSONObject

class RecommendFollowAdapter(recommendFollowData: RecommendFollowData) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the view types returned by getItemViewType and the card styles compared in
     * onCreateViewHolder and bind; any style other than STYLE_FOLLOW_FEED gets the default look.
     */
    companion object {
        val TYPE_NORMAL = 0
        val TYPE_FOOTER = 1
        val STYLE_DEFAULT = 0
        val STYLE_FOLLOW_FEED = 2
    }

    private val users = mutableListOf<User>()
    /**
     * This is the schema opened by the footer; when it is null or empty, tapping the footer does
     * nothing, and the footer listener is not called either.
     */
    private val addFriendSchema: String?
    private var followListener: ((follow: Boolean, followedUserId: String?, position: Int) -> Unit)? = null
    private var footerListener: (() -> Unit)? = null

    init {
        // This goes through setUsers, so the elements are copied into the adapter's own list;
        // later changes to the passed list are not reflected here.
        setUsers(recommendFollowData.reco_follow_users)
        addFriendSchema = recommendFollowData.add_friend_schema
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_FOOTER -> {
                // Layouts are chosen from cardStyle only when a holder is created; holders that
                // already exist keep their layout if the style changes later.
                val footerView = if (cardStyle == STYLE_FOLLOW_FEED) {
                    LayoutInflater.from(parent.context).inflate(R.layout.feed_recommend_footer_item, parent, false)
                } else {
                    LayoutInflater.from(parent.context).inflate(R.layout.recommend_footer_item, parent, false)
                }
                return FooterViewHolder(footerView)
            }
            else -> {
                val userView = if (cardStyle == STYLE_FOLLOW_FEED) {
                    LayoutInflater.from(parent.context).inflate(R.layout.feed_recommend_card_item, parent, false)
                } else {
                    LayoutInflater.from(parent.context).inflate(R.layout.recommend_card_item, parent, false)
                }
                return UserViewHolder(userView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserViewHolder) {
            // The mutable properties are copied into locals so the null check can smart-cast them;
            // impressions are bound only when both the manager and the group have been set.
            val impressionTarget = impressionManager
            val group = impressionGroup
            val user = users[position]

            if (impressionTarget != null && group != null) {
                // The item view must be an ImpressionView, or the cast throws.
                impressionTarget.bindImpression(group, user, holder.itemView as ImpressionView)
            }

            holder.bind(position, user, cardStyle, followListener)
        } else if (holder is FooterViewHolder) {
            holder.bind(addFriendSchema, footerListener)
        }
    }

    // One extra item for the footer
    override fun getItemCount(): Int {
        return users.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With three users, positions 0 to 2 are user rows and position 3 is the footer; an empty
        // list yields only the footer, at position 0.
        return if (position == users.size) TYPE_FOOTER else TYPE_NORMAL
    }

    /**
     * This replaces the whole list and redraws every row, including the footer; no per-item change
     * notifications are sent.
     */
    fun setUsers(data: List<User>) {
        users.clear()
        users.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The listener receives the requested follow state, the tapped user's id and the adapter
     * position captured when the row was bound.
     */
    fun setFollowListener(listener: (follow: Boolean, followedUserId: String?, position: Int) -> Unit) {
        followListener = listener
    }

    fun setFooterListener(listener: () -> Unit) {
        footerListener = listener
    }

    private var impressionManager: ImpressionTarget<*>? = null
    private var impressionGroup: ImpressionCallback? = null

    fun setImpressionManager(impressionManager: ImpressionTarget<*>) {
        this.impressionManager = impressionManager
    }

    fun setImpressionGroup(impressionGroup: ImpressionCallback) {
        this.impressionGroup = impressionGroup
    }

    /**
     * This is read both when holders are created and when they are bound, and stays STYLE_DEFAULT
     * until setCardStyle is called.
     */
    private var cardStyle = STYLE_DEFAULT
    fun setCardStyle(cardStyle: Int) {
        this.cardStyle = cardStyle
    }

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatarView = itemView.findViewById<AsyncImageView>(R.id.user_avatar)
        private val nameView = itemView.findViewById<TextView>(R.id.user_name)
        private val verifiedView = itemView.findViewById<AsyncImageView>(R.id.verified_view)
        private val infoView = itemView.findViewById<TextView>(R.id.user_info)
        private val followButton = itemView.findViewById<TextView>(R.id.follow_btn)
        private val followContainer = itemView.findViewById<View>(R.id.follow_view)

        fun bind(position: Int,
                 user: User,
                 cardStyle: Int,
                 listener: ((Boolean, String?, Int) -> Unit)?) {
            // The image is cleared when there is no URL, so a recycled holder does not keep the
            // previous user's avatar.
            if (!user.avatar_url.isNullOrEmpty()) {
                avatarView.setUrl(user.avatar_url)
            } else {
                avatarView.setImageURI(null as Uri?)
            }
            nameView.text = user.uname
            // Only an is_verify of exactly 1 shows the badge; any other value hides it.
            if (user.is_verify == 1) {
                verifiedView.visibility = View.VISIBLE
                ImageUrlUtils.bindAuthIcon(verifiedView, user.user_auth_info)
            } else {
                verifiedView.visibility = View.GONE
            }
            // The recommend reason takes priority over the user intro whenever it is non-empty.
            if(user.recommend_reason.isNotNullOrEmpty()) {
                infoView.text = user.recommend_reason
            } else {
                infoView.text = user.user_intro
            }

            // Both styles share the followed text and color but use different backgrounds; the
            // unfollowed state adds a left icon with 4 dp padding, which the followed state clears
            // so a recycled view does not keep it.
            if (cardStyle == STYLE_FOLLOW_FEED) {
                if (user.is_following > 0) {
                    followButton.setText(R.string.label_entry_followed)
                    followButton.setTextColor(ContextCompat.getColor(followButton.context, R.color.c3))
                    followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    followButton.compoundDrawablePadding = 0
                    followContainer.setBackgroundResource(R.drawable.normal_disabled_button_bg)
                } else {
                    followButton.setText(R.string.label_entry_follow)
                    followButton.setTextColor(ContextCompat.getColor(followButton.context, R.color.c6))
                    followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_white, 0, 0, 0)
                    followButton.compoundDrawablePadding = UIUtils.dip2Px(followButton.context, 4f).toInt()
                    followContainer.setBackgroundResource(R.drawable.normal_gradient_button_bg)
                }
            } else {
                if (user.is_following > 0) {
                    followButton.setText(R.string.label_entry_followed)
                    followButton.setTextColor(ContextCompat.getColor(followButton.context, R.color.c3))
                    followButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    followButton.compoundDrawablePadding = 0
                    followContainer.setBackgroundResource(R.drawable.msg_follow_btn_bg)
                } else {
                    followButton.setText(R.string.label_entry_follow)
                    followButton.setTextColor(ContextCompat.getColor(followButton.context, R.color.c8))
                    followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_all, 0, 0, 0)
                    followButton.compoundDrawablePadding = UIUtils.dip2Px(followButton.context, 4f).toInt()
                    followContainer.setBackgroundResource(R.drawable.button_2)
                }
            }

            // A new listener is set on every bind, so it captures the current user and position.
            followContainer.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    // An is_following of zero or below means not yet following, so the tap
                    // requests a follow, while a positive value requests an unfollow; the flag is
                    // read from the user object at click time.
                    val followed = user.is_following <= 0
                    FollowManager.getInstance(v.context)
                            .followUser(WendaUtils.buildAccount(user, "217"), followed, null)
                    reportFollowEvent(followed, user)
                    listener?.invoke(followed, user.user_id, position)
                }
            })
            itemView.setOnClickListener(UserSchemaClickListener(user))
        }

        /**
         * This logs follow_card_click for a follow and follow_card_click_cancel for an unfollow,
         * and always tags card_position as feed whatever the card style.
         */
        private fun reportFollowEvent(followed: Boolean, user: User?) {
            if (user == null) return
            val json = JSONObject()
            try {
                json.put("followed_id", user.user_id)
                json.put("is_verify", user.is_verify)
                json.put("card_position", "feed")
            } catch (e: JSONException) {
                // do nothing
            }

            AppLogNewUtils.onEventV3(if (followed) "follow_card_click" else "follow_card_click_cancel",
                    json)
        }

        /**
         * This opens the user's schema after converting it through AppLinkRouterActivity; a null
         * or empty schema makes the tap do nothing.
         */
        private class UserSchemaClickListener(private val user: User) : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                if (!user.user_schema.isNullOrEmpty()) {
                    val url = AppLinkRouterActivity.tryConvertScheme(user.user_schema)
                    AppDownloadUtils.openAdsApp(ViewUtils.getActivity(v), url)
                }
            }
        }
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The click listener is replaced on every bind, so only the latest schema and listener are
         * used.
         */
        fun bind(addFriendSchema: String?, listener: (() -> Unit)?) {
            itemView.setOnClickListener(FooterClickListener(addFriendSchema, listener))
        }

        private class FooterClickListener(private val schema: String?,
                                          private val listener: (() -> Unit)?) : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // The footer listener runs before the schema page starts, and only when there is a
                // schema to open.
                if (schema.isNotNullOrEmpty()) {
                    listener?.invoke()
                    AdsAppActivity.startAdsAppActivity(v.context, schema, null)
                }
            }
        }
    }
}
