/*
 * Binds one comment entry of a comment-detail list to its row: author name, avatar, verification
 * mark, badge images, relative time, like count, report/delete label, follow button and rich-text
 * body. initViews must run first: it looks up the child views and attaches one shared click
 * listener and the long-click handler. bindComment stores the wrapper and fills every view; when
 * the comment replies to another, bindReplyContent replaces the body with the combined text.
 * updateFollowButton, onUserInfoUpdated and refreshDiggState redraw parts from the stored wrapper,
 * so bindComment has to have run before them. Clicks are forwarded to the presenter, FollowManager
 * or the hosting context.
 */
package com.ss.android.comment

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.article.common.impression.ImpressionView
import com.bytedance.article.common.model.auth.ImageUrlUtils
import com.bytedance.article.common.ui.DiggLayout
import com.bytedance.article.common.ui.VerticalImageSpan
import com.bytedance.article.common.ui.richtext.TTRichTextView
import com.bytedance.article.common.ui.richtext.model.RichContent
import com.bytedance.article.common.ui.richtext.model.RichContentOptions
import com.bytedance.article.common.ui.richtext.model.RichContentUtils
import com.bytedance.article.common.ui.richtext.textwatcher.TTRichTextViewConfig
import com.bytedance.article.common.utils.ViewUtils
import com.bytedance.article.dex.impl.JsonParser
import com.bytedance.common.utility.JsonUtils
import com.bytedance.common.utility.StringUtils
import com.bytedance.common.utility.UIUtils
import com.ss.android.account.SpipeData
import com.ss.android.account.follow.FollowManager
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.account.model.BaseUserRelation
import com.ss.android.article.base.richtext.ClickableLinkSpan
import com.ss.android.article.base.richtext.LinkTouchMovementMethod
import com.ss.android.article.base.ui.PriorityLinearLayout
import com.ss.android.article.base.util.TextViewUtils
import com.ss.android.comment.model.CommentItem
import com.ss.android.comment.model.CommentItemWrapper
import com.ss.android.comment.detail.util.CommentStringHelper
import com.ss.android.comment.detail.view.CommentDetailListener
import com.ss.android.comment.detail.presenter.CommentDetailPresenter2
import com.ss.android.common.adapter.ViewHolder
import com.ss.android.common.app.AbsApplication
import com.ss.android.common.lib.AppLogNewUtils
import com.ss.android.image.AsyncImageView
import com.ss.android.image.FrescoUtils
import com.ss.android.newmedia.app.RelativeTimeFormatter

import org.json.JSONObject

/**
 * Row holder built for a CommentDetailPresenter2; it also serves as the row's long-click listener
 * and as the rich text view's ellipsis-click listener.
 */
class CommentItemViewHolder(
        private val context: Context,
        itemView: View,
        private val detailPresenter: CommentDetailPresenter2,
        private val gdExJson: JSONObject) : ViewHolder(itemView), View.OnLongClickListener, TTRichTextView.OnEllipsisTextClickListener {

    private lateinit var rootView : View
    private lateinit var detailResponse : CommentItemWrapper
    private lateinit var userAvatarView : AsyncImageView
    private lateinit var followTv : TextView
    private lateinit var nameTv : TextView
    private lateinit var verifyedTv : TextView
    private lateinit var verifiedView : AsyncImageView
    private lateinit var nameWrapperLayout : PriorityLinearLayout
    private lateinit var contentTv : TTRichTextView
    private lateinit var descriptionTv : TextView
    private lateinit var commentReportOrDeleteTv : TextView
    private lateinit var commentDiggCountTv : TextView
    private lateinit var commentDiggDot : TextView
    private lateinit var diggLayout : DiggLayout
    private lateinit var impressionView : ImpressionView
    /**
     * Pool taken from the presenter once, at construction, and used to recycle and reuse the badge
     * image views placed in the name row.
     */
    private var cardViewPools : CardViewPool<View> = detailPresenter!!.viewPool
    /**
     * Bottom margin of the content view as first laid out, before any negative adjustment.
     */
    private var contentBottomMargin : Int? = null

    /**
     * A single listener for all clickable children; it picks the branch by comparing the clicked
     * view with the holder's fields, so it only works once initViews has assigned them.
     */
    private val clickListener = object : ThrottledClickListener() {
        override fun onThrottledClick(view: View) {
            when (view) {
                userAvatarView -> {
                    // Avatar and name open the same profile; they differ only in the boolean
                    // passed on.
                    detailPresenter.openUserProfile(detailResponse.item!!.userModel, true)
                }
                nameTv -> {
                    detailPresenter.openUserProfile(detailResponse.item!!.userModel, false)
                }
                diggLayout -> {
                    detailPresenter.onDiggClick(diggLayout!!, CommentDetailPresenter2.TYPE_RIGHT_SIDE, detailResponse.item!!)
                }
                commentDiggCountTv -> {
                    // Does nothing unless the hosting context implements CommentDetailListener.
                    if(context is CommentDetailListener){
                        (context as CommentDetailListener).showDiggerTab()
                    }
                }
                commentReportOrDeleteTv -> {
                    val item = detailResponse.item
                    // The flag is true only for a logged-in user who wrote this comment, the same
                    // test bindComment uses to choose between Delete and Report.
                    detailPresenter.onMoreClick(item, SpipeData.getInstance().isLoggedIn &&
                            SpipeData.getInstance().userId == detailResponse.item!!.userModel?.userId)
                }
                followTv -> {
                    val item = detailResponse.item
                    val userModel = item!!.userModel
                    // Requests the opposite of the current state: follow when there is no user
                    // model or it is not followed, otherwise unfollow.
                    FollowManager.getInstance(view.context).followUser(
                            userModel, !(userModel != null && userModel.isFollowing), null)
                    val appLogJson = detailPresenter.buildLogParams()
                    JsonUtils.putString(appLogJson, "source", "comment_detail")
                    JsonUtils.putString(appLogJson, "follow_type", "from_group")
                    // The event name comes from isFollowing as it reads right after the follow
                    // request was issued.
                    AppLogNewUtils.onEventV3(if (userModel != null && userModel.isFollowing)
                        "rt_unfollow" else "rt_follow", appLogJson)
                }
                this@CommentItemViewHolder.rootView -> {

                }
            }
        }
    }

    /**
     * The root view must implement ImpressionView or the cast throws, and every looked-up id must
     * exist because of the !! checks. The holder is stored as the root's tag so it can be found
     * again from the view.
     */
    fun initViews(rootView : View) {
        this.rootView = rootView
        this.rootView.tag = this
        impressionView = this.rootView as ImpressionView
        userAvatarView = this.rootView.findViewById(R.id.comment_avatar_view)!!
        nameWrapperLayout = this.rootView.findViewById(R.id.name_wrapper)!!
        nameTv = this.rootView.findViewById(R.id.user_name)!!
        contentTv = this.rootView.findViewById(R.id.content)!!
        descriptionTv = this.rootView.findViewById(R.id.description)!!
        commentReportOrDeleteTv = this.rootView.findViewById(R.id.comment_report)!!
        commentDiggCountTv = this.rootView.findViewById(R.id.comment_digg_count)!!
        commentDiggDot = this.rootView.findViewById(R.id.comment_digg_dot)!!
        diggLayout = this.rootView.findViewById(R.id.digg_layout)!!
        verifyedTv = this.rootView.findViewById(R.id.toutiaohao_tag_and_verified_text)!!
        followTv = this.rootView.findViewById(R.id.follow_tv)!!

        verifiedView = this.rootView.findViewById(R.id.verified_view)!!

        // The like control is set up once here: colours and icons for its two states, icon
        // padding, animation and a larger touch area.
        diggLayout!!.setTextColorResources(R.color.c8, R.color.c3)
        diggLayout!!.setDrawableResources(R.drawable.likeicon_comment, R.drawable.likeicon_comment_select)
        diggLayout!!.setDrawablePadding(UIUtils.dip2Px(context, 3f))
        diggLayout!!.enableDiggAnimation(true)
        ViewUtils.extendTouchArea(diggLayout, 11, true)

        userAvatarView.setOnClickListener(clickListener)
        diggLayout!!.setOnClickListener(clickListener)
        commentDiggCountTv.setOnClickListener(clickListener)
        this.rootView.setOnClickListener(clickListener)
        nameTv.setOnClickListener(clickListener)
        followTv.setOnClickListener(clickListener)
        commentReportOrDeleteTv.setOnClickListener(clickListener)
        // The holder handles long presses itself (see onLongClick).
        this.rootView.setOnLongClickListener(this)
    }

    /**
     * Returns without changing anything when the wrapper has no item, so the row keeps whatever
     * was bound before.
     */
    fun  bindComment(detailResponse : CommentItemWrapper, isDigged : Boolean) {
        if(detailResponse?.item == null) {
            return
        }
        this.detailResponse = detailResponse

        val item = this.detailResponse.item
        val user = item!!.userModel
        nameTv.text = user?.screenName
        userAvatarView.setUrl(user?.avatarUrl)
        // The verification text and icon are shown only when auth info is present; otherwise both
        // are hidden so a reused row drops the previous author's mark.
        if (!StringUtils.isEmpty(user?.userAuthInfo)) {
            verifyedTv.visibility = View.VISIBLE
            verifyedTv.text = user?.verifiedReason
            UIUtils.setViewVisibility(verifiedView, View.VISIBLE)
            ImageUrlUtils.setAuthInfo(verifiedView, user?.userAuthInfo)
        } else {
            verifyedTv.visibility = View.GONE
            UIUtils.setViewVisibility(verifiedView, View.GONE)
        }
        updateFollowButton()

        // Badges are recycled into the shared pool before the new author's badges are bound, so a
        // reused row does not keep the previous author's images.
        ImageLayoutHelper.recycleImages(nameWrapperLayout!!, 1, cardViewPools)
        ImageLayoutHelper.bindImages(
                context, user?.authorBadge, nameWrapperLayout!!, cardViewPools,
                context.resources.getDimensionPixelSize(R.dimen.author_badge_icon_gap))
        // createTime is in seconds and is turned into milliseconds as a Long, e.g. 1,700,000,000
        // becomes 1,700,000,000,000, which would overflow an Int.
        val desc = RelativeTimeFormatter.getInstance(AbsApplication.getInst() as Context).formatTime(item.createTime * 1000L)
        if (!StringUtils.isEmpty(desc)) {
            descriptionTv.visibility = View.VISIBLE
            descriptionTv!!.text = desc
        } else {
            descriptionTv.visibility = View.GONE
        }

        // A userDigg value above zero marks the like control as selected.
        updateDiggView(item.diggCount, item.userDigg > 0)

        var resId = R.string.action_report
        if (SpipeData.getInstance().isLoggedIn &&
                SpipeData.getInstance().userId == user?.userId) {
            resId = R.string.delete
        }
        commentReportOrDeleteTv.text = context.resources.getString(resId)

        var richContent: RichContent? = null
        // A bad or missing rich-span string is ignored; richContent then stays null and the plain
        // text is shown without rich spans.
        try {
            richContent = JsonParser.getInstance().fromJson(item.contentRichSpan, RichContent::class.java)
        } catch (e: Exception) { }
        // Text width is the screen width minus 76dp, e.g. 1080px at density 3 gives 1080 - 228 =
        // 852px; bindReplyContent uses the same formula.
        val expectedWidth = (UIUtils.getScreenWidth(context) - UIUtils.dip2Px(context, 76f)).toInt()
        val ssContent = item.text
        // The layout is measured in advance so the line count is known before the view itself has
        // been laid out.
        val staticLayout = TextViewUtils.createStaticLayout(ssContent, contentTv, expectedWidth)
        val options = RichContentOptions()
        val ssContentOptions = TTRichTextViewConfig()
                .setProcessRichContent(true)
                .setStaticLayout(staticLayout)
                .setLineCount(staticLayout.lineCount)
                .setRichContentOptions(options)
                .setExpectedWidth(expectedWidth)
        contentTv.setText(ssContent, richContent, ssContentOptions)
        // For a reply this overwrites the body just set with the combined text; otherwise it
        // returns at once.
        bindReplyContent(item)
        // Posted so it runs after the next layout pass, when lineCount, lineHeight and height
        // reflect the text that was just set.
        contentTv.post(object :Runnable{
            override fun run() {
                if (contentTv.paint != null) {
                    val lines = contentTv.lineCount
                    val lineHeight = contentTv.lineHeight
                    val contentLp = contentTv.layoutParams as LinearLayout.LayoutParams
                    // The first run records the margin from the layout; later runs on a reused row
                    // take the recorded value, so a negative margin set earlier is never treated
                    // as the original.
                    val baseMargin = contentBottomMargin ?: contentLp.bottomMargin
                    contentBottomMargin = baseMargin
                    // text fills the view exactly: pull up the spacing left below the last line
                    if (Math.abs(contentTv.height - lines * lineHeight) <= 1) {
                        val lp = contentTv.layoutParams as LinearLayout.LayoutParams
                        lp.bottomMargin = -context.resources.getDimensionPixelOffset(R.dimen.comment_item_content_line_spacing_extra)
                        contentTv.layoutParams = lp
                        contentTv.postInvalidate()
                    } else if (contentLp.bottomMargin != baseMargin) {
                        contentLp.bottomMargin = baseMargin
                        contentTv.layoutParams = contentLp
                    }
                }
            }
        })
    }

    /**
     * Followed authors get a plain "followed" label with no icon; others get the follow label, an
     * icon on the left and 4dp of padding.
     */
    fun updateFollowButton() {
        if (detailResponse?.item == null) {
            return
        }
        val user = detailResponse.item!!.userModel

        ViewUtils.extendTouchArea(followTv, 10, true)
        if (user != null && user.isFollowing) {
            followTv.setTextColor(ContextCompat.getColor(context!!, R.color.c3))
            followTv.setText(R.string.label_entry_followed)
            followTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            followTv.compoundDrawablePadding = 0
        } else {
            followTv.setTextColor(ContextCompat.getColorStateList(context!!, R.color.text_c8))
            followTv.setText(R.string.label_entry_follow)
            followTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_all, 0, 0, 0)
            followTv.compoundDrawablePadding = UIUtils.dip2Px(context, 4f).toInt()
        }

        // The button is hidden when the author's id equals the current user's id, so users cannot
        // follow themselves.
        if (user != null && user.userId == SpipeData.getInstance().userId) {
            followTv.setVisibility(View.GONE)
        } else {
            followTv.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Updates that concern a different user, or that carry no relation, are ignored; a matching
     * one is copied into the stored user model before the button is redrawn.
     */
    fun onUserInfoUpdated( followUser: BaseUserRelation?) {
        if (detailResponse?.item == null || followUser == null) {
            return
        }
        val user = detailResponse.item!!.userModel
        if (user == null || user.userId != followUser.mUserId) {
            return
        }
        user.updateFields(followUser)
        updateFollowButton()
    }

    /**
     * Re-reads the count and own-like state from the stored item, so the row reflects changes made
     * to that item elsewhere, such as by the presenter after a like click.
     */
    fun refreshDiggState() {
        if (detailResponse?.item == null) {
            return
        }
        val diggCount = detailResponse.item!!.diggCount
        updateDiggView(diggCount, detailResponse.item!!.userDigg > 0)
    }

    /**
     * The count text is only written when the count is positive; at zero the count view and its
     * dot are hidden instead, while the like control always gets its own text.
     */
    private fun updateDiggView(diggCount : Int, userDigg : Boolean){
        var countText: String? = null
        if (diggCount > 0) {
            countText = CommentStringHelper.getLikeCountText(context, diggCount)
            commentDiggCountTv.text = countText
        }

        commentDiggCountTv.visibility = if (diggCount > 0) View.VISIBLE else View.GONE
        commentDiggDot.visibility = if (diggCount > 0) View.VISIBLE else View.GONE
        diggLayout!!.setText(ViewUtils.getDiggText(diggCount))
        diggLayout!!.isSelected = userDigg
    }

    override fun onEllipsisClick() {

    }

    /**
     * Returning true consumes the long press, so no further long-click handling happens for the
     * row.
     */
    override fun onLongClick(view: View?): Boolean {
        return true
    }

    private fun bindReplyContent(item: CommentItem) {
        val replyComment = item.replyModel ?: return
        val content = SpannableStringBuilder()
        content.append(item.text + " //")

        val atStart = content.length
        content.append("@")
        content.append(replyComment?.userName)
        val color = context.resources.getColor(R.color.c9)
        // The name is a link to the replied-to user's profile built from that user's id, drawn in
        // the same colour whether pressed or not.
        val span = ClickableLinkSpan("sslocal://profile?uid=" + replyComment?.userId, null,
                color, color, true)
        span.setHandleDefault(true)
        content.setSpan(span, atStart, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The verification icon is added only if its image is already in the disk cache; nothing
        // is downloaded here, so the icon is left out until it has been cached.
        if (!TextUtils.isEmpty(replyComment?.authType)) {
            val url = ImageUrlUtils.resolveUrl(replyComment?.authType, 2)
            if (!TextUtils.isEmpty(url)) {
                val uri = Uri.parse(url)
                if (FrescoUtils.isImageDownloaded(uri)) {
                    val cacheFile = FrescoUtils.getCachedImageOnDisk(uri)
                    if (cacheFile != null && cacheFile!!.exists()) {
                        val drawable = BitmapDrawable.createFromPath(cacheFile!!.path)
                        if (drawable != null) {
                            val vipIconStart = content.length
                            // A single space acts as the placeholder that the image span draws
                            // over.
                            content.append(" ")
                            val vipIconEnd = content.length
                            val imageSpan = VerticalImageSpan(drawable)
                            imageSpan.leftPadding = UIUtils.dip2Px(context, 1f).toInt()
                            imageSpan.rightPadding = UIUtils.dip2Px(context, 1f).toInt()
                            content.setSpan(imageSpan, vipIconStart, vipIconEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
        }
        if (replyComment?.isFollowing == true) {
            // The marker text depends on isFollowed; either way it is drawn at 15sp in a selector
            // colour.
            val following = if (replyComment.isFollowed) context.getString(R.string.friend_in_parenthese) else context.getString(R.string.concerned_in_parenthese)
            val followStart = content.length
            content.append(following)
            val followEnd = content.length
            val followColor = context.resources.getColorStateList(R.color.c1_selector)
            content.setSpan(TextAppearanceSpan(null, Typeface.NORMAL, UIUtils.sp2px(context, 15f).toInt(), followColor, null),
                    followStart, followEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        }

        content.append(": ")
        var richContent = RichContentUtils.parseFromJsonStr(item.contentRichSpan)
        val otherContent = RichContentUtils.parseFromJsonStr(replyComment?.richSpan)
        // The reply's spans are shifted to where its text is about to start, e.g. text "hi" gives
        // "hi //@bob: " of length 11, so a span at 0 moves to 11.
        RichContentUtils.adjustRichContentByOffset(otherContent, content.length)
        richContent = RichContentUtils.mergeRichContent(otherContent, richContent)
        content.append(replyComment?.text)

        // The body is shown with 6 lines by default.
        contentTv!!.setDefaultLines(6)
        val expectedWidth = (UIUtils.getScreenWidth(context) - UIUtils.dip2Px(context, 76f)).toInt()

        val staticLayout = TextViewUtils.createStaticLayout(content, contentTv, expectedWidth)
        val options = RichContentOptions()
        val rtViewConfig = TTRichTextViewConfig().setProcessRichContent(true)
        rtViewConfig.setStaticLayout(staticLayout)
                .setRichContentOptions(options)
        val config = rtViewConfig.setLineCount(staticLayout.lineCount).setExpectedWidth(expectedWidth)
        contentTv!!.setText(content, richContent, config)
        contentTv!!.setLineSpacing(UIUtils.dip2Px(context, 3f), 1f)
        // The link movement method is required for taps on ClickableLinkSpan to reach the span.
        contentTv!!.setMovementMethod(LinkTouchMovementMethod.getInstance())
    }
}
