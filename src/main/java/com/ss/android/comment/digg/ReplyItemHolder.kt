/*
 * Binds one reply entry, a CommentImpression, to a row view in a comment detail list and sends
 * taps on parts of that row back to the CommentDetailHost it was built with. The constructor
 * copies the context, impression objects, extra JSON and a shared view pool from that host.
 * createViewHolder inflates the row; bind then looks up the child views, attaches listeners and
 * calls bindCell, which fills in the name, labels, badges, time, digg count and text, using
 * bindQuote when the comment replies to another. bind has to run before bindCell, because the
 * lateinit views are only assigned in bind.
 */
package com.ss.android.comment.digg

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.article.common.impression.ImpressionCallback
import com.bytedance.article.common.impression.ImpressionView
import com.bytedance.article.common.ui.DiggLayout
import com.bytedance.article.common.ui.VerticalImageSpan
import com.bytedance.article.common.ui.richtext.TTRichTextView
import com.bytedance.article.common.ui.richtext.model.RichContent
import com.bytedance.article.common.ui.richtext.model.RichContentOptions
import com.bytedance.article.common.ui.richtext.model.RichContentUtils
import com.bytedance.article.common.ui.richtext.textwatcher.TTRichTextViewConfig
import com.bytedance.article.common.utils.ViewUtils
import com.bytedance.article.common.model.user.ImageUrlUtils
import com.bytedance.article.dex.impl.JsonParser
import com.bytedance.common.utility.StringUtils
import com.bytedance.common.utility.UIUtils
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.nineoldandroids.animation.ArgbEvaluator
import com.nineoldandroids.animation.ObjectAnimator
import com.ss.android.account.SpipeData
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.action.comment.model.CommentImpression
import com.ss.android.action.comment.model.Comment3
import com.ss.android.article.base.feature.app.impression.TTImpressionManager
import com.ss.android.article.base.richtext.ClickableLinkSpan
import com.ss.android.article.base.richtext.LinkTouchMovementMethod
import com.ss.android.article.base.ui.PriorityLinearLayout
import com.ss.android.article.base.util.TextViewUtils
import com.ss.android.article.wenda.cell.AdapterItem
import com.ss.android.article.wenda.cell.BaseViewHolder
import com.ss.android.comment.CardViewPool
import com.ss.android.comment.ImageLayoutHelper
import com.ss.android.comment.R
import com.ss.android.comment.detail.CommentDetailHost
import com.ss.android.common.app.AbsApplication
import com.ss.android.image.AsyncImageView
import com.ss.android.image.FrescoUtils
import com.ss.android.newmedia.app.RelativeTimeFormatter

import org.json.JSONObject

/**
 * Also implements OnLongClickListener, so the row's root view can hand long presses to the host
 * through onLongClick.
 */
class ReplyItemHolder(replyCell: CommentImpression,
                      private val commentDetailController: CommentDetailHost)
    : AdapterItem<CommentImpression>(replyCell), View.OnLongClickListener {
    /**
     * These five values are read once from the host at construction and are not refreshed on later
     * binds.
     */
    private val context: Context
    private val impressionManager: TTImpressionManager
    private val impressionHelper: ImpressionCallback
    private val extraData: JSONObject
    private val viewFactory: CardViewPool<View>
    private lateinit var rootView: View
    /**
     * Unlike the other views this one is not private, so code that holds the holder can reach the
     * digg control; it is still only assigned in bind.
     */
    lateinit var diggLayout: DiggLayout
    private lateinit var contentTv: TTRichTextView
    private lateinit var deleteTv: TextView
    private lateinit var subCommentsLayout: LinearLayout
    private lateinit var commentCountTv: TextView
    private lateinit var nameTv: TextView
    private lateinit var verifiedTv: TextView
    private lateinit var verifiedView: AsyncImageView
    private lateinit var landlordView: ImageView
    private lateinit var nameWrapperLayout: PriorityLinearLayout
    private lateinit var descriptionTv: TextView
    private lateinit var deleteCommentDot: TextView
    private lateinit var avatarView: AsyncImageView
    private lateinit var relationShipTv: TextView
    private lateinit var impressionView: ImpressionView
    /**
     * One throttled listener is shared by every tappable view and picks the host call by comparing
     * the tapped view with each field.
     */
    private val clickListener: ThrottledClickListener
    /**
     * Set through setHighlightPending, read at the end of bindCell and cleared by highlightItem,
     * so one request gives at most one animation.
     */
    private var mHighlightPending: Boolean = false

    init {
        this.context = commentDetailController.context
        this.impressionManager = commentDetailController.impressionManager
        this.impressionHelper = commentDetailController.impressionTracker
        this.extraData = commentDetailController.extraJson
        this.viewFactory = commentDetailController.viewPool

        this.clickListener = object : ThrottledClickListener() {
            public override fun onThrottledClick(v: View) {
                // The avatar and the name both go to onCommentBound; the comment count and the
                // whole row both go to setCommentDigged with the bound data.
                if (v == avatarView) {
                    // 点击用户avatar
                    commentDetailController.onCommentBound(this@ReplyItemHolder)
                } else if (v == diggLayout) {
                    commentDetailController.onCommentHidden(this@ReplyItemHolder)
                } else if (v == nameTv) {
                    // 点击名字
                    commentDetailController.onCommentBound(this@ReplyItemHolder)
                } else if (v == commentCountTv) {
                    commentDetailController.setCommentDigged(this@ReplyItemHolder.data)
                } else if (v == rootView) {
                    commentDetailController.setCommentDigged(this@ReplyItemHolder.data)
                } else if (v == deleteTv) {
                    // 删除评论
                    commentDetailController.onCommentShown(this@ReplyItemHolder)
                }
            }
        }
    }

    /**
     * Inflates with the parent's context and attachToRoot false, so the parent's layout params
     * apply but adding the view is left to the caller.
     */
    public override fun createViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_reply_item, parent, false))
    }

    public override fun bind(holder: BaseViewHolder, position: Int) {
        super.bind(holder, position)
        this.rootView = holder.itemView
        // Stores this holder on the root view, so code that only has the view can get back to the
        // item.
        rootView.setTag(this)
        // The cast requires the layout's root view to implement ImpressionView, otherwise it
        // throws ClassCastException.
        this.impressionView = rootView as ImpressionView

        // Each lookup uses !!, so a layout without one of these ids fails here with an exception.
        this.avatarView = rootView.findViewById(R.id.comment_avatar_view)!!

        this.nameTv = rootView.findViewById(R.id.user_name)!!
        this.nameWrapperLayout = rootView.findViewById(R.id.name_wrapper)!!
        this.descriptionTv = rootView.findViewById(R.id.description)!!
        this.diggLayout = rootView.findViewById(R.id.digg_layout)!!
        // Digg control styling: normal and selected colours, normal and selected icons, 3dp icon
        // padding, animation enabled and a larger touch area.
        diggLayout.setTextColor(R.color.c8, R.color.c3)
        diggLayout.setResource(R.drawable.likeicon_comment, R.drawable.likeicon_comment_select)
        diggLayout.setDrawablePadding(UIUtils.dip2Px(diggLayout.getContext(), 3f))
        diggLayout.enableAnimation(true)
        ViewUtils.extendTouchArea(diggLayout, 11, true)

        this.commentCountTv = rootView.findViewById(R.id.comment_count)!!
        this.contentTv = rootView.findViewById(R.id.content)!!
        this.deleteCommentDot = rootView.findViewById(R.id.delete_comment_dot)!!
        this.deleteTv = rootView.findViewById(R.id.delete)!!
        // The delete label is small, so its touch area is enlarged the same way as the digg
        // control's.
        ViewUtils.extendTouchArea(deleteTv, 12, true)

        this.subCommentsLayout = rootView.findViewById(R.id.sub_comments)!!
        this.verifiedTv = rootView.findViewById(R.id.toutiaohao_tag_and_verified_text)!!
        this.verifiedView = rootView.findViewById(R.id.verified_view)!!
        this.landlordView = rootView.findViewById(R.id.landlord)!!
        this.relationShipTv = rootView.findViewById(R.id.relationship)!!

        avatarView.setOnClickListener(clickListener)
        diggLayout.setOnClickListener(clickListener)
        commentCountTv.setOnClickListener(clickListener)
        rootView.setOnClickListener(clickListener)
        nameTv.setOnClickListener(clickListener)

        deleteTv.setOnClickListener(clickListener)

        // A long press on the row goes to onLongClick and not to the click listener.
        rootView.setOnLongClickListener(this)
        // bind always passes allowDelete as false, so localIndex can become 2 only when a caller
        // invokes bindCell directly with true.
        bindCell(data, false)
    }

    /**
     * Fades the row background from comment_highlight_bg to c5 over one second, then removes the
     * background, so the row ends with no background rather than c5.
     */
    private fun highlightItem() {
        mHighlightPending = false
        // ofInt on the "backgroundColor" property drives setBackgroundColor on the root view at
        // each frame.
        val animator = ObjectAnimator.ofInt(rootView, "backgroundColor", *intArrayOf(context.getResources()
                .getColor(R.color.comment_highlight_bg), context.getResources().getColor(R.color.c5)))
        // ArgbEvaluator blends each colour channel on its own; stepping through the packed int
        // values directly would pass through unrelated colours.
        animator.setEvaluator(ArgbEvaluator())
        animator.setDuration(1000L)
        animator.addListener(object : AnimatorListenerAdapter() {
            public override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                rootView.setBackgroundDrawable(null)
            }
        })
        animator.start()
    }

    /**
     * The flag only has an effect on the next bindCell call, which starts the highlight once its
     * content is set.
     */
    fun setHighlightPending(pending: Boolean) {
        mHighlightPending = pending
    }

    /**
     * Fills every view from the cell, hiding optional views when there is no data, because a
     * reused row can still show values from an earlier binding.
     */
    fun bindCell(cell: CommentImpression, allowDelete: Boolean) {
        val comment = cell.comment
        nameTv.setText(comment.user?.screenName)
        // The relationship label shows only for verified users: the friend text if isUserPgcAuthor
        // is true, otherwise the concerned text.
        if (comment.isUserVerified) {
            relationShipTv.setVisibility(View.VISIBLE)
            val relationStrId = if (comment.isUserPgcAuthor) R.string.friend_in_parenthese else R.string.concerned_in_parenthese
            relationShipTv.setText(relationStrId)
        } else {
            relationShipTv.setVisibility(View.GONE)
        }
        avatarView.setUrl(comment.user?.avatarUrl)
        // The verified text and badge image show only when userAuthInfo is not empty.
        if (!StringUtils.isEmpty(comment.user?.userAuthInfo)) {
            verifiedTv.setVisibility(View.VISIBLE)
            verifiedTv.setText(comment.user.verifiedReason)
            UIUtils.setViewVisibility(verifiedView, View.VISIBLE)
            ImageUrlUtils.bindAuthImage(verifiedView, comment.user?.userAuthInfo)
        } else {
            verifiedTv.setVisibility(View.GONE)
            UIUtils.setViewVisibility(verifiedView, View.GONE)
        }
        if (cell.comment.isOwner) {
            landlordView.setVisibility(View.VISIBLE)
        } else {
            landlordView.setVisibility(View.GONE)
        }
        // bind auth info
        ImageLayoutHelper.recycleImages(nameWrapperLayout, 1, viewFactory)
        // Badges from the earlier binding go back to viewFactory before new ones are added, so a
        // reused row doesn't pile up badge views.
        ImageLayoutHelper.bindImages(context, comment.user.authorBadge, nameWrapperLayout, viewFactory,
                context.getResources().getDimensionPixelSize(R.dimen.author_badge_icon_gap))

        // createTime is in seconds and the formatter expects milliseconds; if the formatted result
        // is empty, the description line is hidden.
        val time = RelativeTimeFormatter.getInstance(AbsApplication.getInst()).formatTime(comment.createTime * 1000L)
        if (!StringUtils.isEmpty(time)) {
            descriptionTv.setVisibility(View.VISIBLE)
            descriptionTv.setText(time)
        } else {
            descriptionTv.setVisibility(View.GONE)
        }

        diggLayout.setText(ViewUtils.getDiggText(comment.diggCount))
        diggLayout.setSelected(comment.userDigg)
        // localIndex is 0 for no delete, 1 when the logged-in user wrote the comment and 2 when
        // allowDelete is set; the login check comes first, so a user's own comment gets 1 even if
        // allowDelete is true.
        comment.localIndex = 0
        val sd = SpipeData.getInstance()
        if (sd.isLoggedIn() && SpipeData.getInstance().getUserId() == comment.user.userId) {
            comment.localIndex = 1
        } else if (allowDelete) {
            comment.localIndex = 2
        }
        // Any non-zero localIndex shows both the dot and the delete label.
        deleteCommentDot.setVisibility(if (comment.localIndex == 0) View.GONE else View.VISIBLE)
        deleteTv.setVisibility(if (comment.localIndex != 0) View.VISIBLE else View.GONE)
        // If the rich span JSON fails to parse, the result is null and the plain content is shown
        // without rich spans instead of the bind throwing.
        var spanRichContent = try {JsonParser.getInstance().fromJson(comment.contentRichSpan, RichContent::class.java)} catch (e: Exception) {null}
        // The quote path parses its own rich content in bindQuote and does not use
        // spanRichContent.
        if (cell.comment != null && cell.comment.hasReplyToComment) {
            bindQuote(cell.comment)
        } else {
            // The text width is the screen width minus 76dp; on a 1080px screen at density 3 that
            // is 1080 − 228 = 852px, and the static layout is built at that width.
            val maxWidth = (UIUtils.getScreenWidth(context) - UIUtils.dip2Px(context, 76f)).toInt()
            val staticLayout = TextViewUtils.createStaticLayout(comment.content, contentTv, maxWidth)
            val textConfig = TTRichTextViewConfig()
                    .setProcessRichContent(true)
                    .setStaticLayout(staticLayout).setLineCount(staticLayout.lineCount)
                    .setRichContentOptions(RichContentOptions()).setExpectedWidth(maxWidth)
            contentTv.setText(comment.content, spanRichContent, textConfig)
        }
        // Posted so that height and line count are read after layout. If the height matches
        // lineHeight × lineCount within 1px, the bottom margin is set to minus the line spacing
        // dimension; otherwise a negative margin left by an earlier binding is reset to 0.
        contentTv.post {
            if (contentTv.getPaint() != null) {
                val lineCount = contentTv.lineCount
                val lineHeight = contentTv.lineHeight
                if (Math.abs(contentTv.getHeight() - lineHeight * lineCount) <= 1) {
                    val layoutParams = contentTv.getLayoutParams() as LinearLayout.LayoutParams
                    layoutParams.bottomMargin = -context.getResources().getDimensionPixelOffset(R.dimen.comment_item_content_line_spacing_extra)
                    contentTv.setLayoutParams(layoutParams)
                    contentTv.postInvalidate()
                } else {
                    val layoutParams = contentTv.getLayoutParams() as LinearLayout.LayoutParams
                    if (layoutParams.bottomMargin < 0) {
                        layoutParams.bottomMargin = 0
                        contentTv.setLayoutParams(layoutParams)
                    }
                }
            }
        }
        // The highlight starts only after the content is bound, so the fade runs on the new text.
        if (mHighlightPending) {
            highlightItem()
        }
    }

    private fun bindQuote(comment: Comment3) {
        // The caller checks hasReplyToComment first; if that flag is set while replyToComment is
        // null, !! throws here.
        val quoted = comment.replyToComment!!
        val spannable = SpannableStringBuilder()
        spannable.append(comment.content + " //")
        // The link span starts after " //", so only "@name" can be tapped and it links to the
        // quoted user's profile.
        val linkStart = spannable.length
        spannable.append("@")
        spannable.append(quoted.userName)
        val color = context.getResources().getColor(R.color.c9)
        val url = "sslocal://profile?uid=" + quoted.userId
        // The same colour is passed for both colour arguments of the link span.
        val clickableLinkSpan = ClickableLinkSpan(url, null, color, color, true)
        clickableLinkSpan.setHandleDefault(true)
        spannable.setSpan(clickableLinkSpan, linkStart, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (!TextUtils.isEmpty(quoted.authType)) {
            val verifiedImg = ImageUrlUtils.getAuthImageUrl(quoted.authType, 2)
            if (!TextUtils.isEmpty(verifiedImg)) {
                val uri = Uri.parse(verifiedImg)
                // The badge is added only if the image is already in the disk cache; nothing is
                // downloaded here, so the badge can be missing the first time a row is shown.
                if (FrescoUtils.isImageDownloaded(uri)) {
                    val file = FrescoUtils.getCachedImageOnDisk(uri)
                    if (file != null && file.exists()) {
                        val badgeDrawable = BitmapDrawable.createFromPath(file.getPath())
                        if (badgeDrawable != null) {
                            val badgeStart = spannable.length
                            // A single space holds the badge image span, with 1dp margin on each
                            // side.
                            spannable.append(" ")
                            val badgeSpan = VerticalImageSpan(badgeDrawable)
                            badgeSpan.marginLeft = UIUtils.dip2Px(context, 1f).toInt()
                            badgeSpan.marginRight = UIUtils.dip2Px(context, 1f).toInt()
                            spannable.setSpan(badgeSpan, badgeStart, badgeStart + " ".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
        }
        //显示关注状态
        if (quoted.isFollowing) {
            // The label is added only when isFollowing is true; it uses the friend text when
            // isFollowed is also true, otherwise the concerned text.
            val followLabel = context.getString(if (quoted.isFollowed) R.string.friend_in_parenthese else R.string.concerned_in_parenthese)
            val labelStart = spannable.length
            val labelEnd = labelStart + followLabel.length
            spannable.append(followLabel)
            val stateList = context.getResources().getColorStateList(R.color.c1_selector)
            // The label is drawn at 15sp using the c1_selector colour state list.
            spannable.setSpan(TextAppearanceSpan(null, 0, UIUtils.sp2px(context, 15f).toInt(), stateList, null), labelStart, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        spannable.append(": ")
        val comparisonRichContent = RichContentUtils.parseFromJsonStr(comment.contentRichSpan)
        val quoteRichContent = RichContentUtils.parseFromJsonStr(quoted.richSpan)
        // The quoted text starts at the current length, so its span offsets are moved by that
        // amount. For "Nice", 4 + 3 + 4 + 2 = 13, so a quoted span at 0 moves to 13; the comment's
        // own spans keep their offsets because its content starts at 0.
        RichContentUtils.adjustRichContentByOffset(quoteRichContent, spannable.length)
        val mergedRichContent = RichContentUtils.mergeRichContent(quoteRichContent, comparisonRichContent)
        spannable.append(quoted.text)
        // Quoted replies are shown with 6 lines by default.
        contentTv.setDefaultLines(6)
        val maxWidth = (UIUtils.getScreenWidth(context) - UIUtils.dip2Px(context, 76f)).toInt()
        val staticLayout = TextViewUtils.createStaticLayout(spannable, contentTv, maxWidth)
        val textConfig = TTRichTextViewConfig().setProcessRichContent(true).setStaticLayout(staticLayout).setRichContentOptions(RichContentOptions())
                .setLineCount(staticLayout.lineCount).setExpectedWidth(maxWidth)
        contentTv.setText(spannable, mergedRichContent, textConfig)
        contentTv.setLineSpacing(UIUtils.dip2Px(context, 3f).toFloat(), 1.0f)
        // LinkTouchMovementMethod passes touches to the ClickableLinkSpan; without it, taps on the
        // profile link would not reach the span.
        contentTv.setMovementMethod(LinkTouchMovementMethod.getInstance())
    }

    /**
     * All rows built by this item use view type 0.
     */
    public override fun getViewType(): Int {
        return 0
    }

    /**
     * Returns the host's isCommentDigged result as the consumed flag; a true result keeps the
     * click listener from also firing after the long press.
     */
    public override fun onLongClick(v: View?): Boolean {
        return commentDetailController.isCommentDigged(data)
    }
}
