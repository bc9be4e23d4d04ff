/*
 * Binds one comment cell in a comment list: the user header with relationship, verification and
 * badges, the time line, like and reply counts, the comment body as rich text, and the returned
 * replies as separately built rich text views. initView must run once to look up and wire the
 * views before bindData fills them for a cell, and bindData may run again when the holder is
 * reused. On reuse, clearSubComments removes the previous reply views before bindContent adds new
 * ones. Reply badges that are not yet on disk are downloaded in the background, and when the last
 * pending download succeeds, the replies and body are rebuilt so the badges show. Clicks, long
 * clicks and ellipsis taps go to the listener given to setActionCallback.
 */
package com.ss.android.comment

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.article.common.impression.ImpressionCallback
import com.bytedance.article.common.impression.ImpressionView
import com.bytedance.article.common.model.auth.ImageUrlUtils
import com.bytedance.article.common.ui.DiggLayout
import com.bytedance.article.common.ui.RealTextView
import com.bytedance.article.common.ui.VerticalImageSpan
import com.bytedance.article.common.ui.richtext.TTRichTextView
import com.bytedance.article.common.ui.richtext.model.RichContent
import com.bytedance.article.common.ui.richtext.model.RichContentOptions
import com.bytedance.article.common.ui.richtext.model.RichContentUtils
import com.bytedance.article.common.ui.richtext.spandealer.SpanDealerFactory
import com.bytedance.article.common.ui.richtext.textwatcher.TTRichTextViewConfig
import com.bytedance.article.common.utils.ViewUtils
import com.bytedance.article.dex.impl.JsonParser
import com.bytedance.common.utility.JsonUtils
import com.bytedance.common.utility.StringUtils
import com.bytedance.common.utility.UIUtils
import com.bytedance.common.utility.collection.WeakHandler
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.AnimatorListenerAdapter
import com.nineoldandroids.animation.ArgbEvaluator
import com.nineoldandroids.animation.ObjectAnimator
import com.ss.android.account.SpipeData
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.action.comment.model.Comment2
import com.ss.android.action.comment.model.CommentReplyTo
import com.ss.android.article.base.feature.app.impression.TTImpressionManager
import com.ss.android.article.base.ui.PriorityLinearLayout
import com.ss.android.article.base.util.TextViewUtils
import com.ss.android.article.base.richtext.ClickableLinkSpan
import com.ss.android.article.base.richtext.LinkTouchMovementMethod
import com.ss.android.common.adapter.ViewHolder
import com.ss.android.common.app.AbsApplication
import com.ss.android.common.lib.AppLogNewUtils
import com.ss.android.image.AsyncImageView
import com.ss.android.image.FrescoUtils
import com.ss.android.image.model.ImageInfo
import com.ss.android.newmedia.app.RelativeTimeFormatter
import com.ss.android.wenda.api.entity.common.Answer
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.SoftReference
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * The holder only works after initView has run, because every view field is lateinit and is filled
 * there. The answer supplies the target user fields for the reply-click analytics event, and those
 * fields are null when there is no answer or it has no user. The gdExJson object is written to in
 * place on every reply click, so its keys stay set between clicks and are shared with whoever else
 * holds the same object.
 */
class CommentViewHolder(
    private var answer: Answer?,
    private val context: Context,
    itemView: View,
    private val viewPools: CardViewPool<View>,
    private val impressionManager: TTImpressionManager,
    private val impressionGroup: ImpressionCallback,
    private val gdExJson: JSONObject
) : ViewHolder(itemView), View.OnLongClickListener, TTRichTextView.OnEllipsisTextClickListener,
    WeakHandler.IHandler {

    /**
     * Set on each bindData call that has a non-null comment. The click, long-click and refresh
     * paths read it, so any of them before the first bind would fail on the uninitialised
     * property.
     */
    private lateinit var commentCell: CommentCell
    private lateinit var rootView: View
    private lateinit var userAvatarView: AsyncImageView
    private lateinit var relationshipView: TextView
    private lateinit var nameView: TextView
    private lateinit var verifiedView: AsyncImageView
    private lateinit var verifiedTextView: TextView
    private lateinit var nameWrapper: PriorityLinearLayout
    private lateinit var descriptionView: TextView
    private lateinit var diggLayout: DiggLayout
    private lateinit var commentCountView: TextView
    private lateinit var contentView: TTRichTextView
    private lateinit var deleteCommentDot: TextView
    private lateinit var deleteView: TextView
    private lateinit var subCommentContainer: LinearLayout
    private lateinit var impressionView: ImpressionView
    /**
     * Stays null until setActionCallback runs. Every call through it uses the safe-call operator,
     * so clicks before that are ignored.
     */
    private var actionCallback: CommentListAdapter.CommentItemListener? = null
    /**
     * Only read in expandContent. When it is false, an ellipsis tap acts like a tap on the whole
     * row instead of expanding the text.
     */
    private var expandable: Boolean = false

    /**
     * Caps each reply line built in bindReplyItem. The main content instead uses 6 lines, or no
     * limit once expanded.
     */
    private val maxReplyLines = 3
    /**
     * The message code that handleMsg reacts to. Badge downloads send it, and any other message
     * code is ignored.
     */
    private val refreshMessageWhat = 1

    /**
     * The handler is tied to this holder as its IHandler. Download callbacks send a message
     * through it instead of rebinding views from inside the image callback.
     */
    private val handler: WeakHandler = WeakHandler(this)
    // Scaled author badge drawables, keyed by image url
    private val drawableCache: MutableMap<String, SoftReference<out Drawable>> = mutableMapOf()
    /**
     * The number of reply badge downloads started and not yet delivered. It lives on the holder
     * rather than the comment, so downloads started by earlier binds add to the same count.
     * handleMsg rebinds only when a decrement reaches exactly zero.
     */
    private val pendingCount: AtomicInteger = AtomicInteger(0)
    /**
     * The content view's bottom margin as the layout first set it, captured in initView.
     * bindContent puts this value back after it has set a negative margin for a single-paragraph
     * fit.
     */
    private var contentDefaultBottomMargin: Int = 0

    /**
     * A single throttled listener serves six views. It tells the clicked view apart by identity
     * against the view fields, so initView must have assigned them first.
     */
    private val clickListener: ThrottledClickListener =
        object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                when (v) {
                    userAvatarView -> actionCallback?.onUserClick(commentCell, true)
                    nameView -> actionCallback?.onUserClick(commentCell, false)
                    diggLayout -> actionCallback?.onDiggClick(diggLayout, commentCell)
                    // A reply-count tap does two things: it asks the listener to open replies, and
                    // it logs an analytics event. The event carries the comment id, the answer's
                    // user id and follow flag (null without an answer or user), and a fixed
                    // position value.
                    commentCountView -> {
                        actionCallback?.onReplyClick(commentCell)
                        JsonUtils.put(gdExJson, "comment_id", commentCell.commentId)
                        JsonUtils.put(
                            gdExJson,
                            "to_user_id",
                            if (answer == null ||
                                answer!!.user == null
                            ) {
                                null
                            } else {
                                answer!!.user.user_id
                            }
                        )
                        JsonUtils.put(
                            gdExJson,
                            "is_follow",
                            if (answer == null ||
                                answer!!.user == null
                            ) {
                                null
                            } else {
                                answer!!.user.is_following
                            }
                        )
                        JsonUtils.put(gdExJson, "position", "detail")
                        AppLogNewUtils.onEventV3("comment_reply_click", gdExJson)
                    }
                    rootView -> actionCallback?.onCommentClick(commentCell)
                    deleteView -> actionCallback?.onDeleteClick(commentCell)
                }
            }
        }

    /**
     * Looks up every child view, styles the like control, and attaches the shared click listener
     * plus this holder as the long-click handler. The root is tagged with this holder and cast to
     * ImpressionView, so the inflated root must implement that type or the cast throws.
     */
    fun initView(rootView: View) {
        this.rootView = rootView
        this.rootView.setTag(this)
        impressionView = this.rootView as ImpressionView
        userAvatarView = this.rootView.findViewById<AsyncImageView>(R.id.comment_avatar_view)!!
        nameView = this.rootView.findViewById<TextView>(R.id.user_name)!!
        verifiedView = this.rootView.findViewById<AsyncImageView>(R.id.verified_view)!!
        nameWrapper = this.rootView.findViewById<PriorityLinearLayout>(R.id.name_wrapper)!!
        descriptionView = this.rootView.findViewById<TextView>(R.id.description)!!
        diggLayout = this.rootView.findViewById<DiggLayout>(R.id.digg_layout)!!
        diggLayout.setTextColorRes(R.color.c8, R.color.c3)
        diggLayout.setDrawableRes(R.drawable.likeicon_comment, R.drawable.likeicon_comment_select)
        diggLayout.setDrawablePadding(UIUtils.dip2Px(context, 3f))
        diggLayout.enableAnimation(true)
        ViewUtils.extendTouchArea(diggLayout, 11, true)
        commentCountView = this.rootView.findViewById<TextView>(R.id.comment_count)!!
        contentView = this.rootView.findViewById<TTRichTextView>(R.id.content)!!
        // Captured once here, before any bind changes it. If the params are not LinearLayout
        // params, the value falls back to 0.
        contentDefaultBottomMargin =
            (contentView.getLayoutParams() as? LinearLayout.LayoutParams)?.bottomMargin ?: 0
        deleteCommentDot = this.rootView.findViewById<TextView>(R.id.delete_comment_dot)!!
        deleteView = this.rootView.findViewById<TextView>(R.id.delete)!!
        ViewUtils.extendTouchArea(deleteView, 12, true)
        subCommentContainer = this.rootView.findViewById<LinearLayout>(R.id.sub_comments)!!
        verifiedTextView = this.rootView.findViewById<TextView>(R.id.toutiaohao_tag_and_verified_text)!!
        relationshipView = this.rootView.findViewById<TextView>(R.id.relationship)!!
        userAvatarView.setOnClickListener(clickListener)
        diggLayout.setOnClickListener(clickListener)
        commentCountView.setOnClickListener(clickListener)
        this.rootView.setOnClickListener(clickListener)
        nameView.setOnClickListener(clickListener)
        deleteView.setOnClickListener(clickListener)
        this.rootView.setOnLongClickListener(this)
    }

    /**
     * Fades the row background from the highlight colour to the normal colour over one second.
     * ArgbEvaluator is needed so each colour channel blends on its own; plain int interpolation
     * would pass through unrelated colours. When the animation ends, the background drawable is
     * removed, so the row keeps no colour of its own afterwards.
     */
    private fun playHighlightAnimation() {
        val anim: ObjectAnimator = ObjectAnimator.ofInt(
            rootView,
            "backgroundColor",
            context.getResources()
                .getColor(R.color.comment_highlight_bg),
            context.getResources()
                .getColor(R.color.c6)
        )
        anim.setEvaluator(ArgbEvaluator())
        anim.setDuration(1000L)
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                rootView.setBackgroundDrawable(null)
            }
        })
        anim.start()
    }

    /**
     * Fills every view from the cell, then rebuilds the replies and body. A cell with a null
     * comment returns before anything else runs, so the impression binding and commentCell stay on
     * the previous cell. The steps are ordered: reply badge downloads start first, old reply views
     * are cleared, and bindContent then adds the new replies and sets the content text.
     */
    fun bindData(cell: CommentCell, hasTopBar: Boolean) {
        val comment = cell.comment ?: return
        impressionManager.bindImpression(impressionGroup, cell, impressionView)
        commentCell = cell
        nameView.setText(comment.userName)
        // Being followed as well as following shows the friend label. Following alone shows the
        // followed label. Otherwise the relationship view is hidden.
        if (comment.isFollowed && comment.isFollowing) {
            relationshipView.setVisibility(View.VISIBLE)
            relationshipView.setText(context.getString(R.string.friend_in_parenthese))
        } else if (comment.isFollowing) {
            relationshipView.setVisibility(View.VISIBLE)
            relationshipView.setText(context.getString(R.string.concerned_in_parenthese))
        } else {
            relationshipView.setVisibility(View.GONE)
        }
        // Copies the auth fields out of the JSON string onto the comment model, so later code
        // reads them as plain fields. optString yields an empty string when a key is absent.
        if (!StringUtils.isEmpty(comment.userAuthInfo)) {
            val authJSONObject =
                JSONObject(comment.userAuthInfo)
            comment.authInfo = authJSONObject.optString("auth_info")
            comment.authType = authJSONObject.optString("auth_type")
        }
        userAvatarView.setUrl(comment.avatarUrl)
        if (!StringUtils.isEmpty(comment.userAuthInfo)) {
            verifiedTextView.setVisibility(View.VISIBLE)
            verifiedTextView.setText(comment.verifiedReason)
            UIUtils.setViewVisibility(verifiedView, View.VISIBLE)
            ImageUrlUtils.loadImage(verifiedView, comment.userAuthInfo)
        } else {
            verifiedTextView.setVisibility(View.GONE)
            UIUtils.setViewVisibility(verifiedView, View.GONE)
        }
        // Badge image views from the previous bind are returned to the shared pools before the
        // current author's badges are added, so rebinding does not stack badges.
        ImageLayoutHelper.recycleImages(nameWrapper, 1, viewPools)
        ImageLayoutHelper.bindImages(
            context,
            comment.authorBadge,
            nameWrapper,
            viewPools,
            context.getResources()
                .getDimensionPixelSize(R.dimen.padding4)
        )
        // additionalInfo, when present, replaces the time text. Otherwise createTime is treated as
        // seconds and multiplied by 1000 before formatting: 1700000000 becomes 1700000000000 ms.
        // The description view is hidden only when the result is empty.
        val formattedCommentTime: String =
            if (StringUtils.isEmpty(comment.additionalInfo)) {
                RelativeTimeFormatter.getInstance(AbsApplication.getInst())
                    .formatTime(comment.createTime * 1000L)
            } else {
                comment.additionalInfo
            }
        if (!StringUtils.isEmpty(formattedCommentTime)) {
            descriptionView.setVisibility(View.VISIBLE)
            descriptionView.setText(formattedCommentTime)
        } else {
            descriptionView.setVisibility(View.GONE)
        }
        diggLayout.setText(ViewUtils.getDiggText(comment.diggCount))
        diggLayout.setSelected(comment.userDigg)
        // An expanded cell keeps unlimited lines across rebinds. bindRichContentText later forces
        // 6 again for reply-to comments.
        contentView.setMaxLines(if (cell.isExpanded) Int.MAX_VALUE else 6)
        updateReplyCount(comment.replyCount)
        // 1: the logged-in user's own comment, 2: deletable because of hasTopBar, 0: not deletable
        comment.index = 0
        if (SpipeData.getInstance().isLoggedIn() &&
            SpipeData.getInstance().getUserId() == comment.userId
        ) {
            comment.index = 1
        } else if (hasTopBar) {
            comment.index = 2
        }
        deleteCommentDot.setVisibility(if (comment.index == 0) View.GONE else View.VISIBLE)
        deleteView.setVisibility(if (comment.index == 0) View.GONE else View.VISIBLE)
        preloadReplyImages(comment)
        clearSubComments()
        bindContent(comment)
        contentView.setOnEllipsisTextClickListener(this)
        // The flag is cleared before the animation starts, so the highlight plays only on the
        // first bind of a hot cell and not when the row is rebound later.
        if (cell.isHot) {
            cell.isHot = false
            playHighlightAnimation()
        }
    }

    fun setActionCallback(onActionCallBack: CommentListAdapter.CommentItemListener) {
        actionCallback = onActionCallBack
    }

    /**
     * A positive count gets the pill background and padding. Zero or negative clears both, so a
     * row reused from one with replies shows no leftover pill.
     */
    private fun updateReplyCount(replyCount: Int) {
        if (replyCount <= 0) {
            commentCountView.setPadding(0, 0, 0, 0)
            commentCountView.setBackgroundDrawable(null)
        } else {
            val paddingHorizontal =
                context.getResources().getDimensionPixelSize(
                    R.dimen
                        .comment_item_count_padding_horizontal
                )
            val paddingVertical =
                context.getResources().getDimensionPixelOffset(R.dimen.comment_item_count_padding_vertical)
            commentCountView.setPadding(
                paddingHorizontal,
                paddingVertical,
                paddingHorizontal,
                paddingVertical
            )
            commentCountView.setBackgroundResource(R.drawable.comment_reply_count_bg)
        }
        commentCountView.text = buildReplyCountText(replyCount)
    }

    /**
     * Counts under 10000 are shown exactly, and zero or less shows only the label. Larger counts
     * are divided by 10000 and formatted to one decimal with a fixed US locale, so the decimal
     * point is always '.'. A trailing ".0" is cut off. For example, 12345 gives "1.2" plus the
     * ten-thousand label, 20000 gives "2.0" and then "2", and 99999 rounds to "10.0" and then
     * "10".
     */
    private fun buildReplyCountText(replyCount: Int): String {
        val replyText = context.getResources().getString(R.string.comment_item_reply)
        val tenThousandText =
            context.getResources().getString(R.string.comment_item_reply_ten_thousand)
        if (replyCount < 10000) {
            return if (replyCount <= 0) replyText else replyCount.toString() + replyText
        } else {
            val value = String.format(Locale.US, "%.1f", replyCount * 1.0 / 10000)
            return if (value[value.length - 1] == '0') {
                value.substring(0, value.length - 2) + tenThousandText
            } else {
                value + tenThousandText
            }
        }
    }

    /**
     * Starts downloads for reply badge images that are not yet cached, so a later rebind can draw
     * them inline. Only the first URL of each badge's list is used. A badge whose URL list fails
     * to parse is skipped silently, and the other badges still run.
     */
    private fun preloadReplyImages(comment: Comment2) {
        val replyList = comment.replyList
        if (replyList == null || replyList.isEmpty()) {
            return
        }
        val imgHeight = UIUtils.dip2Px(context, 13f).toInt()
        for (item in replyList) {
            if (item.authorBadge == null) {
                continue
            }
            for (imageInfo in item.authorBadge) {
                try {
                    val jsonArray = JSONArray(imageInfo.mUrlList)
                    if (jsonArray.length() > 0) {
                        val url = (jsonArray.get(0) as JSONObject).getString("url")
                        if (!FrescoUtils.isImageDownloaded(Uri.parse(url))) {
                            // Incremented before the download starts. Only a successful result
                            // with a non-null bitmap sends the refresh message that decrements it.
                            pendingCount.incrementAndGet()
                            FrescoUtils.downLoadImage(
                                Uri.parse(url),
                                object : BaseBitmapDataSubscriber() {
                                    override fun onNewResultImpl(bitmap: Bitmap?) {
                                        if (bitmap == null) {
                                            return
                                        }

                                        // The scale keeps the height at most 13dp and never
                                        // enlarges the image. For example, with a 39px target, a
                                        // 60px-tall badge scales by 0.65, while a 30px one keeps
                                        // scale 1.
                                        val scale: Float =
                                            Math.min(imgHeight, bitmap.height).toFloat() /
                                                    bitmap.height
                                        val matrix = Matrix()
                                        matrix.postScale(scale, scale)
                                        val scaledBitmap: Bitmap = Bitmap.createBitmap(
                                            bitmap,
                                            0,
                                            0,
                                            bitmap.width,
                                            bitmap.height,
                                            matrix,
                                            true
                                        )
                                        val drawable: BitmapDrawable =
                                            BitmapDrawable(
                                                context.getResources(),
                                                scaledBitmap
                                            )
                                        // This fills the same cache that appendReplyFlagIcons
                                        // reads, keyed by the same first URL, so the rebind finds
                                        // the drawable without decoding the file again.
                                        drawableCache[url] = SoftReference<Drawable>(drawable)
                                        val msg = handler.obtainMessage()
                                        msg.what = refreshMessageWhat
                                        handler.sendMessage(msg)
                                    }

                                    override fun onFailureImpl(
                                        dataSource: DataSource<CloseableReference<CloseableImage>>
                                    ) {
                                    }
                                }
                            )
                        }
                    }
                } catch (ex: Exception) {
                }
            }
        }
    }

    /**
     * Does nothing while the container is hidden, because bindReplies makes it visible only when
     * it has added views. It walks children from the end so that each removal does not shift the
     * index of children still to visit. Text views are reset (click listener, text, movement
     * method, line spacing, any pre-draw listener stored in the tag) and released to the pool for
     * their type. Children that are not TextViews stay in place.
     */
    private fun clearSubComments() {
        if (subCommentContainer.getVisibility() != View.VISIBLE) {
            return
        }
        var i = subCommentContainer.getChildCount() - 1
        while (i >= 0) {
            val child = subCommentContainer.getChildAt(i)
            if (child is TextView) {
                val textView = child as TextView
                textView.setOnClickListener(null)
                // RealTextView instances go back under the "other" pool type. Every other
                // TextView, including the "view all" link, goes under the image type.
                if (textView is RealTextView) {
                    textView.setRealText("")
                    viewPools.release(ImageLayoutHelper.getTypeOther(), textView)
                } else {
                    textView.text = ""
                    viewPools.release(ImageLayoutHelper.getTypeImage(), textView)
                }
                textView.movementMethod = null
                textView.setLineSpacing(0f, 1f)
                val preDrawListener =
                    textView.getTag(R.id.tag_pre_on_draw_listener) as? ViewTreeObserver.OnPreDrawListener
                textView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener)
                subCommentContainer.removeView(textView)
            }
            i--
        }
        // Hiding the container is what lets the next call skip the work. It also ensures a comment
        // with no replies shows no container.
        subCommentContainer.setVisibility(View.GONE)
    }

    /**
     * Replies are added first and the body text second. A comment with a reply-to target goes
     * through bindRichContentText, and a plain comment gets its rich spans straight from richSpan.
     * If richSpan fails to parse, richContent stays null and the text is set without extra spans.
     */
    private fun bindContent(comment: Comment2) {
        bindReplies(comment)
        var richContent: RichContent? = null
        try {
            richContent = JsonParser.getInstance().parse(
                comment.richSpan,
                RichContent::class.java
            )
        } catch (ignore: Exception) {
        }
        if (comment.hasReplyTo && comment.replyTo != null) {
            bindRichContentText(comment, richContent)
        } else {
            // The static layout is measured at screen width minus 76dp, which is taken as the
            // content column width. Both the layout and its line count go into the config with
            // that same width.
            val textWidth =
                (UIUtils.getScreenWidth(context) - UIUtils.dip2Px(context, 76f)).toInt()
            val staticLayout: StaticLayout =
                TextViewUtils.createStaticLayout(comment.text, contentView, textWidth)
            val config: TTRichTextViewConfig =
                TTRichTextViewConfig().setProcessRichContent(true).setStaticLayout(staticLayout)
                    .setLineCount(staticLayout.lineCount).setRichContentOptions(RichContentOptions())
                    .setExpectedWidth(textWidth)
            contentView.setText(comment.text, richContent, config)
        }
        // Runs after layout, once the real height is known. If the height is within 1px of line
        // count times line height, the bottom margin is set to minus the line-spacing extra,
        // pulling the next view up. For example, 3 lines of 50px at height 150 get the negative
        // margin, while height 160 restores the original margin. The restore matters because a
        // reused view may still carry the negative margin.
        contentView.post(
            Runnable {
                if (contentView.paint == null ||
                    Math.abs(
                        contentView.height -
                            contentView.lineCount * contentView.lineHeight
                    ) > 1
                ) {
                    val defaultParams = contentView.getLayoutParams() as LinearLayout.LayoutParams
                    if (defaultParams.bottomMargin != contentDefaultBottomMargin) {
                        defaultParams.bottomMargin = contentDefaultBottomMargin
                        contentView.setLayoutParams(defaultParams)
                    }
                    return@Runnable
                }
                val layoutParams: LinearLayout.LayoutParams =
                    contentView.getLayoutParams() as LinearLayout.LayoutParams
                layoutParams.bottomMargin = -context.getResources()
                    .getDimensionPixelOffset(R.dimen.comment_item_content_line_spacing_extra)
                contentView.setLayoutParams(layoutParams)
                contentView.postInvalidate()
            }
        )
    }

    /**
     * Builds the text as the comment text, " //@" and the target's name as a link, an optional
     * verified icon, an optional follow label, ": " and the target's text. The target's rich spans
     * are shifted by the prefix length before the target text is appended, then merged with the
     * comment's own spans, which already start at 0. After that it fixes the view at 6 lines and
     * turns on link touch handling so the name link reacts to taps.
     */
    private fun bindRichContentText(comment: Comment2, richContent: RichContent?) {
        val replyTo: CommentReplyTo = comment.replyTo
        val spannableString: SpannableStringBuilder = SpannableStringBuilder()
        spannableString.append(comment.text + " //")
        val detailTagSegBegin: Int = spannableString.length
        spannableString.append("@")
        spannableString.append(replyTo.userName)
        val color: Int = context.getResources().getColor(R.color.c9)
        val url = "sslocal://profile?uid=" + replyTo.userId
        // The link covers "@" plus the name, starting where "@" was appended. It opens the target
        // user's profile by uid and uses the same colour for both of its colour arguments.
        val replyToSpan: ClickableLinkSpan =
            ClickableLinkSpan(
                url,
                null,
                color,
                color,
                true
            )
        replyToSpan.setHandleDefault(true)
        spannableString.setSpan(
            replyToSpan,
            detailTagSegBegin,
            spannableString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The verified icon is added only if its image is already downloaded and its disk file
        // decodes. This path starts no download, so an uncached icon is just left out, and the
        // space placeholder is appended only after the drawable exists.
        if (!TextUtils.isEmpty(replyTo.authType)) {
            val authUrl = ImageUrlUtils.resolveUrl(
                replyTo.authType,
                2
            )
            if (!TextUtils.isEmpty(authUrl)) {
                val authProviderUri: Uri = Uri.parse(authUrl)
                val isImageDownloaded = FrescoUtils.isImageDownloaded(authProviderUri)
                if (isImageDownloaded) {
                    val commentIconFile = FrescoUtils.getCachedImageOnDisk(authProviderUri)
                    if (commentIconFile != null && commentIconFile.exists()) {
                        val commentIconDrawable =
                            BitmapDrawable.createFromPath(commentIconFile.getPath())
                        if (commentIconDrawable != null) {
                            val iconSepBeginIndex: Int = spannableString.length
                            val iconSepEndIndex: Int = " ".length + iconSepBeginIndex
                            spannableString.append(" ")
                            val verticalSpan: VerticalImageSpan =
                                VerticalImageSpan(commentIconDrawable)
                            verticalSpan.horizontalPadding =
                                UIUtils.dip2Px(context, 1f).toInt()
                            verticalSpan.verticalPadding =
                                UIUtils.dip2Px(context, 1f).toInt()
                            spannableString.setSpan(
                                verticalSpan,
                                iconSepBeginIndex,
                                iconSepEndIndex,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            }
        }
        // Following alone gives the followed label, and following plus followed gives the friend
        // label. The label is sized to 15sp and coloured by the shared selector.
        if (replyTo.isFollowing) {
            val followTagId =
                if (replyTo.isFollowed) R.string.friend_in_parenthese else R.string.concerned_in_parenthese
            val followTag: String = context.getString(followTagId)
            val followTagSegBegin: Int = spannableString.length
            val followTagSegEnd: Int = followTagSegBegin + followTag.length
            spannableString.append(followTag)
            val statesList: ColorStateList =
                context.getResources().getColorStateList(R.color.c1_selector)
            spannableString.setSpan(
                TextAppearanceSpan(
                    null,
                    0,
                    UIUtils.sp2px(context, 15f).toInt(),
                    statesList,
                    null
                ),
                followTagSegBegin,
                followTagSegEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        spannableString.append(": ")
        val parentRichContent: RichContent? =
            RichContentUtils.parseFromJsonStr(comment.richSpan)
        val curRichContent: RichContent? =
            RichContentUtils.parseFromJsonStr(replyTo.richSpan)
        // The offset must be the length after ": " and before the target text is appended, because
        // that is where the target's text starts in the combined string. For example, with "hi
        // //@bob: " the offset is 11.
        RichContentUtils.adjustRichContentByOffset(curRichContent, spannableString.length)
        val richSpans: RichContent? =
            RichContentUtils.mergeRichContent(curRichContent, parentRichContent)
        spannableString.append(replyTo.text)
        contentView.setMaxLines(6)
        contentView.setDefaultLines(6)
        val textWidth =
            (UIUtils.getScreenWidth(context) - UIUtils.dip2Px(context, 76f)).toInt()
        val staticLayout: StaticLayout =
            TextViewUtils.createStaticLayout(spannableString, contentView, textWidth)
        val config: TTRichTextViewConfig =
            TTRichTextViewConfig().setProcessRichContent(true).setStaticLayout(staticLayout)
                .setRichContentOptions(RichContentOptions())
                .setLineCount(staticLayout.lineCount).setExpectedWidth(textWidth)
        contentView.setText(spannableString, richSpans, config)
        contentView.setLineSpacing(UIUtils.dip2Px(context, 3.0f), 1.0f)
        contentView.movementMethod = LinkTouchMovementMethod.getInstance()
    }

    /**
     * Adds one view per reply in the returned list, then a "view all" link when the total count is
     * larger than the list. For example, a count of 12 with 3 returned replies adds 3 reply views
     * and a link filled with 12. The container becomes visible only when the list is non-empty,
     * which is what clearSubComments checks before it does any work.
     */
    private fun bindReplies(comment: Comment2) {
        val replyList = comment.replyList
        if (replyList == null || replyList.isEmpty()) {
            return
        }
        val needLoadMore: Boolean = comment.replyCount > replyList.size
        for (i in replyList.indices) {
            bindReplyItem(replyList[i], replyList.size, i)
        }
        if (needLoadMore) {
            val moreView: TextView = TextView(context)
            val format =
                rootView.getResources().getString(R.string.comment_view_all_replies)
            val finalString: String = String.format(format, comment.replyCount)
            moreView.setText(finalString)
            moreView.setTextSize(15.0f)
            moreView.setTextColor(
                context.getResources().getColorStateList(R.color.c9_selector)
            )
            moreView.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The "view all" link behaves like a tap on the comment itself, through
                        // the same listener call.
                        actionCallback?.onCommentClick(commentCell)
                    }
                }
            )
            val layoutParams: LinearLayout.LayoutParams = LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            subCommentContainer.addView(moreView, layoutParams)
        }
        subCommentContainer.setVisibility(View.VISIBLE)
    }

    /**
     * Builds "name[verified icon][badges][follow label]: text" as one spannable. The name is
     * styled and links to the user's profile. The reply's own rich spans are shifted past the
     * prefix and applied directly to the builder, so the view receives an empty RichContent and
     * does not apply them again.
     */
    private fun bindReplyItem(reply: Comment2, replyCount: Int, index: Int) {
        val spannableString: SpannableStringBuilder = SpannableStringBuilder()
        val userNameSegBegin = 0
        spannableString.append(reply.userName)
        val userNameSegEnd: Int = spannableString.length
        val statesList: ColorStateList =
            context.getResources().getColorStateList(R.color.c1_selector)
        spannableString.setSpan(
            TextAppearanceSpan(
                null,
                0,
                UIUtils.sp2px(context, 15f).toInt(),
                statesList,
                null
            ),
            userNameSegBegin,
            userNameSegEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val color: Int = context.getResources().getColor(R.color.c1)
        val url = "sslocal://profile?uid=" + reply.userId
        // This link span covers only the name. At this point the builder's length equals the end
        // of the name, because nothing else has been appended yet.
        spannableString.setSpan(
            ClickableLinkSpan(url, null, color, color),
            userNameSegBegin,
            spannableString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (!StringUtils.isEmpty(reply.authType)) {
            appendVerifiedIcon(spannableString, reply.authType)
        }
        if (reply.authorBadge != null && !reply.authorBadge.isEmpty()) {
            appendReplyFlagIcons(spannableString, reply.authorBadge)
        }
        if (reply.isFollowing) {
            val followTagId =
                if (reply.isFollowed) R.string.friend_in_parenthese else R.string.concerned_in_parenthese
            val followTag: String = context.getString(followTagId)
            val followTagSegBegin: Int = spannableString.length
            val followTagSegEnd: Int = followTagSegBegin + followTag.length
            spannableString.append(followTag)
            val followTagColors: ColorStateList =
                context.getResources().getColorStateList(R.color.c1_selector)
            spannableString.setSpan(
                TextAppearanceSpan(
                    null,
                    0,
                    UIUtils.sp2px(context, 15f).toInt(),
                    followTagColors,
                    null
                ),
                followTagSegBegin,
                followTagSegEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        spannableString.append(": ")
        val contentSegBegin: Int = spannableString.length
        spannableString.append(reply.text)
        var richContent: RichContent? = null
        try {
            richContent = JsonParser.getInstance().parse(
                reply.richSpan,
                RichContent::class.java
            )
        } catch (ignore: Exception) {
        }
        if (richContent != null) {
            // Shift the reply's rich spans past the user name prefix
            if (richContent.links != null && richContent.links.size > 0) {
                for (link in richContent.links) {
                    link.start = link.start + contentSegBegin
                }
            }
            if (richContent.iconImages != null && richContent.iconImages.size > 0) {
                for (image in richContent.iconImages) {
                    image.start = image.start + contentSegBegin
                }
            }
        }
        // Applies the shifted spans directly to the builder, which is why the text is later set
        // with a fresh empty RichContent.
        SpanDealerFactory.inst().dealSpans(spannableString, richContent)
        val textView: TTRichTextView = TTRichTextView(context)
        textView.setTextColor(
            context.getResources().getColorStateList(R.color.c1_selector)
        )
        textView.setTextSize(15.0f)
        textView.setMaxLines(maxReplyLines)
        // Taps on the reply text outside links go to the row's own click handling, opening the
        // comment.
        textView.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    rootView.performClick()
                }
            }
        )
        // Replies are measured at screen width minus 100dp, using the main content view's paint,
        // and the config only ellipsizes at the 3-line cap.
        val textWidth =
            (UIUtils.getScreenWidth(context) - UIUtils.dip2Px(context, 100f)).toInt()
        val staticLayout: StaticLayout =
            TextViewUtils.createStaticLayout(spannableString, contentView, textWidth)
        val config: TTRichTextViewConfig =
            TTRichTextViewConfig().setProcessRichContent(true).setStaticLayout(staticLayout)
                .setLineCount(staticLayout.lineCount).setRichContentOptions(RichContentOptions())
                .setExpectedWidth(textWidth)
                .setJustEllipsize(true)
        textView.setText(spannableString, RichContent(), config)
        textView.movementMethod = LinkTouchMovementMethod.getInstance()
        textView.setLineSpacing(UIUtils.dip2Px(context, 1.5f), 1.0f)
        val commentSep: Int = UIUtils.dip2Px(context, 6f).toInt()
        val layoutParams: LinearLayout.LayoutParams = LinearLayout
            .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The 6dp gap goes below every reply except the last one in the list. With three replies,
        // indexes 0 and 1 get it and index 2 does not.
        if (index != replyCount - 1) {
            layoutParams.bottomMargin = commentSep
        }
        subCommentContainer.addView(textView, layoutParams)
    }

    /**
     * Adds one image per badge, but only for badges already on disk, so undownloaded ones wait for
     * the rebind after preloadReplyImages. The soft-reference cache is tried first. If the entry
     * was never set or has been cleared, the file is decoded, scaled to at most 13dp high and
     * cached again. The space placeholder is appended before the drawable is resolved, so a badge
     * that ends with no drawable leaves a plain space. A parse or decode exception skips only that
     * badge.
     */
    private fun appendReplyFlagIcons(
        spannableString: SpannableStringBuilder,
        imageList: List<ImageInfo>
    ) {
        val imgHeight = UIUtils.dip2Px(context, 13f).toInt()
        for (imageInfo in imageList) {
            try {
                val jsonArray = JSONArray(imageInfo.mUrlList)
                val iconUrl = jsonArray.get(0) as JSONObject
                val url = iconUrl.optString("url")
                val isDownloaded = FrescoUtils.isImageDownloaded(Uri.parse(url))
                if (!isDownloaded) {
                    continue
                }
                val iconSepBegin = spannableString.length
                val iconSepEnd: Int = iconSepBegin + " ".length
                spannableString.append(" ")
                val drawableReference: SoftReference<out Drawable>? = drawableCache[url]
                var drawable = drawableReference?.get()
                if (drawable == null) {
                    val file = FrescoUtils.getCachedImageOnDisk(Uri.parse(url))
                    if (file != null && file.exists()) {
                        val bitmap = BitmapFactory.decodeFile(file.path)
                        val scale: Float =
                            Math.min(imgHeight, bitmap.height).toFloat() / bitmap.height
                        val matrix = Matrix()
                        matrix.postScale(scale, scale)
                        val scaledBitmap: Bitmap = Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.width,
                            bitmap.height,
                            matrix,
                            true
                        )
                        drawable = BitmapDrawable(context.getResources(), scaledBitmap)
                        drawableCache[url] = SoftReference<Drawable>(drawable)
                    }
                }
                if (drawable != null) {
                    // Bounds are set from the drawable's own scaled size so the span draws it at
                    // that size, instead of the fixed square used for the verified icon.
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    val vSpan: VerticalImageSpan = VerticalImageSpan(drawable)
                    vSpan.horizontalPadding = UIUtils.dip2Px(context, 2.0f).toInt()
                    vSpan.verticalPadding = UIUtils.dip2Px(context, 2.0f).toInt()
                    spannableString.setSpan(
                        vSpan,
                        iconSepBegin,
                        iconSepEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * Appends a verified icon only if every step works: the URL resolves, the image is downloaded,
     * the disk file exists and it decodes. Any failure returns before anything is appended, so no
     * placeholder is left behind. The icon is a 14dp square with 1dp padding, and its span covers
     * the whole placeholder text, so the text is drawn as the image rather than as letters.
     */
    private fun appendVerifiedIcon(spannableString: SpannableStringBuilder, authType: String) {
        val url = ImageUrlUtils.resolveUrl(
            authType,
            2
        )
        if (StringUtils.isEmpty(url)) {
            return
        }
        val uri = Uri.parse(url)
        val isDownloaded = FrescoUtils.isImageDownloaded(uri)
        if (!isDownloaded) {
            return
        }
        val file = FrescoUtils.getCachedImageOnDisk(uri)
        if (file == null || !file.exists()) {
            return
        }
        val drawable = BitmapDrawable.createFromPath(file.getPath())
        if (drawable == null) {
            return
        }
        val iconSepBegin = spannableString.length
        val builderSEP = "[verified]"
        val iconSepEnd: Int = iconSepBegin + builderSEP.length
        spannableString.append(builderSEP)
        val size: Int = UIUtils.dip2Px(context, 14f).toInt()
        val padding: Int = UIUtils.dip2Px(context, 1f).toInt()
        drawable.setBounds(0, 0, size, size)
        val vSpan: VerticalImageSpan = VerticalImageSpan(drawable)
        vSpan.horizontalPadding = padding
        vSpan.verticalPadding = padding
        spannableString.setSpan(vSpan, iconSepBegin, iconSepEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * When expandable is set, the cell is marked expanded so later binds keep unlimited lines, and
     * the full text is set again from richSpan. This config has no precomputed static layout. When
     * it is not set, the ellipsis tap is treated as a tap on the row.
     */
    private fun expandContent() {
        if (expandable) {
            commentCell.isExpanded = true
            contentView.setMaxLines(Int.MAX_VALUE)
            var richContent: RichContent? = null
            try {
                richContent = JsonParser.getInstance().parse(
                    commentCell.comment.richSpan,
                    RichContent::class.java
                )
            } catch (ignore: Exception) {
            }
            val config: TTRichTextViewConfig =
                TTRichTextViewConfig().setProcessRichContent(true).setExternalLinkType(2)
            contentView.setText(commentCell.comment.text, richContent, config)
        } else {
            rootView.performClick()
        }
    }

    /**
     * Each successful badge download sends one message, and only the decrement that reaches zero
     * triggers the rebuild. For example, with two pending badges the first message leaves 1 and
     * does nothing, and the second reaches 0. Replies are cleared before bindContent re-adds them,
     * so they are not duplicated, and the rebuilt replies now find the cached drawables.
     */
    override fun handleMsg(msg: Message?) {
        if (msg?.what != refreshMessageWhat) {
            return
        }
        if (pendingCount.decrementAndGet() == 0) {
            clearSubComments()
            bindContent(commentCell.comment)
        }
    }

    override fun onEllipsisClick() {
        expandContent()
    }

    /**
     * Always passes the content view and the current cell, whichever view got the long press.
     * Returning true marks the long press as handled.
     */
    override fun onLongClick(target: View?): Boolean {
        actionCallback?.onLongClick(contentView, commentCell)
        return true
    }
}
