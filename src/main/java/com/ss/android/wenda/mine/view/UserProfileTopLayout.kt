/*
 * Fills a profile header from a UserBrow: avatar and name, an optional follow button with a
 * recommendation drop-down, auth, honor and description rows, fan, follow and digg counts, and a
 * row of list entries. The host calls bindUser for its own profile or updateUser for another user.
 * Both store the data in mUserBrow and register this view with FollowManager, and unbind clears
 * the views and removes that registration. Follow clicks go through FollowManager, and
 * onUserActionDone applies the result: it updates the stored is_following, restyles the button,
 * opens or closes the recommendation panel and notifies the host callback. isFollowScrolledOff
 * lets a scrolling host track whether the follow button is on screen.
 */
package com.ss.android.wenda.mine.view

import android.content.Context
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.article.common.model.auth.ImageUrlUtils
import com.bytedance.article.common.util.isNotEmpty
import com.bytedance.article.common.utils.ImageUtils
import com.bytedance.article.common.utils.ViewUtils
import com.bytedance.common.utility.UIUtils
import com.bytedance.common.utility.view.DrawableCenterTextView
import com.ss.android.account.SpipeData
import com.ss.android.account.follow.FollowManager
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.account.model.BaseUserRelation
import com.ss.android.article.common.ThumbPreviewActivity
import com.ss.android.article.wenda.activity.WDRootActivity
import com.ss.android.article.wenda.recommend.RecommendFollowController
import com.ss.android.article.wenda.recommend.RecommendFollowController2
import com.ss.android.article.wenda.utils.WendaUtils
import com.ss.android.common.util.ToastUtils
import com.ss.android.image.AsyncImageView
import com.ss.android.image.model.ImageInfo
import com.ss.android.wenda.R
import com.ss.android.wenda.api.entity.common.User
import com.ss.android.wenda.api.entity.mine.UserBrow
import com.ss.android.wenda.mine.analytics.UserBlockHelper
import com.ss.android.wenda.mine.analytics.MineEventLogger
import com.ss.android.wenda.mine.fragment.ProfileSettingFragment

/**
 * 个人主页顶部布局，包含头像、姓名、关注按钮、用户简介、粉数、关注数、点赞数、操作列表
 * 用于自己和他人的主页
 */
class UserProfileTopLayout : LinearLayout, FollowManager.UserActionListener {

    // 用户数据
    private var mUserBrow: UserBrow? = null

    // 关注推荐相关
    private lateinit var mRecommendDelegate: RecommendFollowController
    /**
     * Created again on every bindFollow call, so it stays null when only bindUser has run, and the
     * ?. calls elsewhere then do nothing.
     */
    private var mFollowRecommend: RecommendFollowController2? = null
    /**
     * Set only when this view's own follow button gets true from followUser. The next matching
     * onUserActionDone clears it, opens or closes the recommendation panel, and passes true to the
     * callback.
     */
    private var mPendingFollow = false

    // 关注操作回调
    private var mFollowActionCallback: ((BaseUserRelation, Boolean, Boolean) -> Unit)? = null

    // 顶部用户信息
    private lateinit var mTopUserLayout: View
    private lateinit var mAvatarView: AsyncImageView
    private lateinit var mUserNameTv: TextView
    private lateinit var mVerifiedView: AsyncImageView

    // 关注按钮
    private lateinit var mFollowLayout: View
    private lateinit var mFollowBtn: DrawableCenterTextView
    private lateinit var mFollowArrow: ImageView
    private lateinit var mRecommendStub: ViewStub

    // 用户简介
    private lateinit var mUserIntroContainer: View
    private lateinit var mUserAuthLayout: View
    private lateinit var mUserAuthTv: TextView
    private lateinit var mUserHonorLayout: View
    private lateinit var mUserHonorTv: TextView
    private lateinit var mUserDescLayout: View
    private lateinit var mUserDescTv: TextView

    // 统计（粉/关/赞）
    private lateinit var mFansCountLayout: View
    private lateinit var mFollowCountLayout: View
    private lateinit var mDiggCountLayout: View
    private lateinit var mFansCountTv: TextView
    private lateinit var mFollowCountTv: TextView
    private lateinit var mDiggCountTv: TextView

    // 操作列表
    private lateinit var mActionLayout: View
    private lateinit var mDiggListTv: TextView
    private lateinit var mFavorListTv: TextView
    private lateinit var mQuestionListTv: TextView
    private lateinit var mDraftListTv: TextView

    // 吸顶判断
    private val mFollowThreshold: Float = UIUtils.dip2Px(context, 5f)
    /**
     * The last state reported by isFollowScrolledOff. It starts as visible.
     */
    private var mTopVisible = true

    /**
     * The constructors do nothing else; all view fields are assigned in onFinishInflate. The view
     * therefore has to be inflated from a layout that holds the ids below before any bind or
     * update method is called.
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * initViews must run before initPaints, because initPaints reads mRecommendStub and the count
     * text views.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
        initPaints()
    }

    /**
     * Each id has to be present in the inflated layout, with a view type compatible with its
     * field.
     */
    private fun initViews() {
        mTopUserLayout = findViewById(R.id.top_user_layout)
        mAvatarView = findViewById(R.id.avatar_image)
        mUserNameTv = findViewById(R.id.user_name_tv)
        mVerifiedView = findViewById(R.id.verified_view)

        mFollowLayout = findViewById(R.id.follow_layout)
        mFollowBtn = findViewById(R.id.follow_tv)
        mFollowArrow = findViewById(R.id.follow_arrow)
        mRecommendStub = findViewById(R.id.recommend_stub)

        mUserIntroContainer = findViewById(R.id.user_intro_container)
        mUserAuthLayout = findViewById(R.id.user_auth_layout)
        mUserAuthTv = findViewById(R.id.user_auth_tv)
        mUserHonorLayout = findViewById(R.id.user_honor_layout)
        mUserHonorTv = findViewById(R.id.user_honor_tv)
        mUserDescLayout = findViewById(R.id.user_desc_layout)
        mUserDescTv = findViewById(R.id.user_desc_tv)

        mFansCountLayout = findViewById(R.id.fans_count_layout)
        mFollowCountLayout = findViewById(R.id.follow_count_layout)
        mDiggCountLayout = findViewById(R.id.digg_count_layout)
        mFansCountTv = findViewById(R.id.fans_count_tv)
        mFollowCountTv = findViewById(R.id.follow_count_tv)
        mDiggCountTv = findViewById(R.id.digg_count_tv)

        mActionLayout = findViewById(R.id.action_layout)
        mDiggListTv = findViewById(R.id.digg_list_tv)
        mFavorListTv = findViewById(R.id.favor_list_tv)
        mQuestionListTv = findViewById(R.id.question_list_tv)
        mDraftListTv = findViewById(R.id.draft_list_tv)
    }

    private fun initPaints() {
        // Built once around the stub. Every later bindFollow hands this same delegate to a new
        // RecommendFollowController2.
        mRecommendDelegate = RecommendFollowController(mRecommendStub)
        // The three count numbers are drawn with fake bold through their Paint objects.
        mFansCountTv.paint.setFakeBoldText(true)
        mFollowCountTv.paint.setFakeBoldText(true)
        mDiggCountTv.paint.setFakeBoldText(true)
    }

    // ==================== 公共 API ====================

    /**
     * 绑定自己的主页数据（含操作列表，不显示关注按钮）
     */
    fun bindUser(browData: UserBrow) {
        // If userInfo is null the method returns with nothing changed, so the previous binding and
        // mUserBrow stay in place. This method never calls bindFollow, so the follow layout keeps
        // whatever visibility it already had.
        val user = browData.userInfo ?: return
        mUserBrow = browData

        // 头像和姓名
        bindAvatarAndName(user, true)

        // 用户简介
        bindIntro(user, true)

        // 统计
        bindCounts(browData, true)

        // 操作列表
        bindActions(browData)

        // 注册用户关注回调
        FollowManager.getInstance(context).addListener(this)
    }

    /**
     * 绑定他人的主页数据（含关注按钮）
     */
    fun updateUser(browData: UserBrow) {
        // Same null guard as bindUser. This method binds the follow button but skips bindActions,
        // so it leaves the action row's visibility unchanged.
        val user = browData.userInfo ?: return
        mUserBrow = browData

        // 头像和姓名
        bindAvatarAndName(user, false)

        // 关注按钮状态
        bindFollow(user)

        // 用户简介
        bindIntro(user, false)

        // 统计
        bindCounts(browData, false)

        // 注册用户关注回调
        FollowManager.getInstance(context).addListener(this)
    }

    /**
     * Resets the avatar, the name, the intro rows, the follow layout and the count texts, then
     * unregisters from FollowManager. mUserBrow, the click listeners and the action row are left
     * as they were.
     */
    fun unbind() {
        ViewUtils.recycleImage(mAvatarView)
        mUserNameTv.text = ""
        mFollowLayout.visibility = View.GONE
        mUserAuthLayout.visibility = View.GONE
        mUserHonorLayout.visibility = View.GONE
        mUserDescLayout.visibility = View.GONE
        mFansCountTv.text = ""
        mFollowCountTv.text = ""
        mDiggCountTv.text = ""
        // Null when only bindUser has run.
        mFollowRecommend?.clear()
        FollowManager.getInstance(context).removeListener(this)
    }

    // ==================== 绑定方法 ====================

    private fun bindAvatarAndName(user: User, isSelf: Boolean) {
        mAvatarView.setUrl(user.avatar_url)
        mUserNameTv.text = user.uname
        // A value of 0 hides the badge. Any other value shows it, with the icon taken from
        // user_auth_info.
        if (user.is_verify == 0) {
            mVerifiedView.visibility = View.GONE
        } else {
            mVerifiedView.visibility = View.VISIBLE
            ImageUrlUtils.bindAuthIcon(mVerifiedView, user.user_auth_info)
        }

        // On the user's own profile, the top row and the avatar both open profile settings. For
        // another user, only the avatar responds, with a full-screen preview. The top-row listener
        // is cleared there, so a view rebound from self to another user does not keep the edit
        // action.
        if (isSelf) {
            val editClickListener = object : ThrottledClickListener() {
                override fun onThrottledClick(v: View?) {
                    val spipeData = SpipeData.instance()
                    // A click while logged out does nothing and logs nothing.
                    if (spipeData.isLoggedIn) {
                        MineEventLogger.logEditProfile()
                        WDRootActivity.start(context, ProfileSettingFragment::class.java, null)
                    }
                }
            }
            mTopUserLayout.setOnClickListener(editClickListener)
            mAvatarView.setOnClickListener(editClickListener)
        } else {
            mAvatarView.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View?) {
                    // Opens the preview with a list holding only the avatar, starting at index 0.
                    ThumbPreviewActivity.startActivity(context, ImageUtils.convertList(listOf(ImageInfo(user.avatar_url, null))), 0)
                }
            })
            mTopUserLayout.setOnClickListener(null)
        }
    }

    /**
     * Shows the follow layout, styles the button from the user's flags, and wires up the follow
     * click and the recommendation arrow.
     */
    private fun bindFollow(user: User) {
        mFollowLayout.visibility = View.VISIBLE

        // Any value above 0 counts as true.
        updateFollowButton(user.is_following > 0, user.is_blocking > 0)

        mFollowBtn.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                // Reads mUserBrow when the click happens, not the user captured at bind time, so
                // it sees changes from onUserActionDone. For example, once is_following has been
                // set to 1, the next click sends an unfollow.
                val browData = mUserBrow ?: return
                val profileUser = browData.userInfo ?: return
                // When the user is blocked, the button acts as unblock: it calls changeBlockState
                // with false and does not follow.
                if (profileUser.is_blocking > 0) {
                    UserBlockHelper.sInstance.changeBlockState(ViewUtils.getActivity(context), profileUser.user_id, false)
                    return
                }
                // true means follow. This happens when is_following is 0 or below.
                val follow = profileUser.is_following <= 0
                MineEventLogger.logFollowChange(follow,
                        (user.user_id ?: "0").toLong(),
                        (user.user_id ?: "0").toLong())

                val manager = FollowManager.getInstance(context)
                val account = WendaUtils.buildAccount(profileUser, "206")
                // The button is not restyled here. The new state only appears when FollowManager
                // reports back through onUserActionDone.
                val followSuc = manager.followUser(account, profileUser.is_following <= 0, null)
                if (followSuc) {
                    mPendingFollow = true
                }
            }
        })

        // 推荐关注箭头
        mFollowArrow.setImageResource(R.drawable.pull_down_sel)
        // A fresh controller for this user's id, with the arrow as its trigger view and the shared
        // delegate.
        mFollowRecommend = RecommendFollowController2(user.user_id)
        mFollowRecommend?.setTriggerView(mFollowArrow)
        mFollowRecommend?.setRecommendDelegate(mRecommendDelegate)
        // A toState of 0 shows the pull-down icon and a toState of 1 shows the pull-up icon. The
        // arrow click is logged only when position is 0, with true for 0 and false for 1. Any
        // other toState is ignored.
        mFollowRecommend?.setOnToggleStartListener { position, toState ->
            when (toState) {
                0 -> {
                    if (position == 0) {
                        MineEventLogger.logFollowArrowClick((user.user_id ?: "0").toLong(), true)
                    }
                    mFollowArrow.visibility = View.VISIBLE
                    mFollowArrow.setImageResource(R.drawable.pull_down_sel)
                }
                1 -> {
                    if (position == 0) {
                        MineEventLogger.logFollowArrowClick((user.user_id ?: "0").toLong(), false)
                    }
                    mFollowArrow.visibility = View.VISIBLE
                    mFollowArrow.setImageResource(R.drawable.pull_up_sel)
                }
            }
        }
        // Logs follows made from recommended cards, with the card's user id and the profile
        // owner's id. A null id is logged as 0.
        mFollowRecommend?.setUserCardFollowListener { isFollow, userId, style ->
            MineEventLogger.logRecommendFollowChange(isFollow,
                    (userId ?: "0").toLong(),
                    (user.user_id ?: "0").toLong(),
                    style)
        }
        // Without loaded data the arrow stays hidden, and it is shown again only from the preload
        // callback.
        if (mFollowRecommend?.followData == null) {
            mFollowArrow.visibility = View.GONE
            mFollowRecommend?.preloadFollowData { mFollowArrow.visibility = View.VISIBLE }
        }
    }

    /**
     * Decides which intro rows appear. honor and description use the same "not empty" test as
     * auth.
     */
    private fun bindIntro(user: User, isSelf: Boolean) {
        val author = ImageUrlUtils.getAuthDesc(user.user_auth_info)
        val hasAuth = author.isNotEmpty()
        val hasHonor = user.user_honor.isNotEmpty()
        // The user's own profile always shows the description row, even when it is empty, so the
        // placeholder text is displayed.
        val hasDesc = isSelf || user.user_description.isNotEmpty()

        val lp = mUserIntroContainer.layoutParams as LayoutParams
        // The top margin is 16dp when an auth or description row shows, and 6dp otherwise. For
        // example, another user with only an honor line gets 6dp.
        lp.topMargin = UIUtils.dip2Px(context, if (hasAuth || hasDesc) 16f else 6f).toInt()
        mUserIntroContainer.layoutParams = lp

        if (hasAuth) {
            mUserAuthLayout.visibility = View.VISIBLE
            mUserAuthTv.text = context.getString(R.string.profile_user_auth, author)
        } else {
            mUserAuthLayout.visibility = View.GONE
        }

        if (hasHonor) {
            mUserHonorLayout.visibility = View.VISIBLE
            mUserHonorTv.text = context.getString(R.string.profile_user_honor, user.user_honor)
        } else {
            mUserHonorLayout.visibility = View.GONE
        }

        if (hasDesc) {
            mUserDescLayout.visibility = View.VISIBLE
            // An empty description shows the default text with an edit icon at the end and 2dp
            // padding. Otherwise the icon is removed, which matters because the same TextView is
            // reused across binds.
            if (user.user_description.isNullOrEmpty()) {
                mUserDescTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.edit_icon_svg, 0)
                mUserDescTv.compoundDrawablePadding = UIUtils.dip2Px(context, 2f).toInt()
                mUserDescTv.text = context.getString(R.string.profile_user_desc, context.getString(R.string.profile_default_desc))
            } else {
                mUserDescTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                mUserDescTv.text = context.getString(R.string.profile_user_desc, user.user_description)
            }
        } else {
            mUserDescLayout.visibility = View.GONE
        }
    }

    /**
     * 设置简介区域点击监听
     */
    fun setUserDescClickListener(listener: ThrottledClickListener?) {
        // This listener is set separately by the host, and unbind does not clear it.
        mUserDescLayout.setOnClickListener(listener)
    }

    /**
     * Formats the counts with getDisplayCount and attaches click actions that capture this
     * browData.
     */
    private fun bindCounts(browData: UserBrow, isSelf: Boolean) {
        mFansCountTv.text = ViewUtils.getDisplayCount(browData.fansCount)
        mFollowCountTv.text = ViewUtils.getDisplayCount(browData.followCount)

        // Kept as a string so the toast shows the count formatted at bind time. A later
        // updateCounts changes the text but not this captured value.
        val diggCount = ViewUtils.getDisplayCount(browData.diggCount)
        mDiggCountTv.text = diggCount

        // These listeners keep the browData from this bind. updateCounts does not replace them, so
        // the schemas still come from the last bindUser or updateUser call.
        mFansCountLayout.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                // A null user_id falls back to "0". The value must be a numeric string for toLong.
                val uid = browData.userInfo?.user_id ?: "0"
                // With an empty schema the click does nothing at all, not even a log.
                if (browData.fansSchema.isNotEmpty()) {
                    MineEventLogger.logProfileClick(uid.toLong(), "click_fans_num")
                    com.ss.android.article.base.feature.app.schema.AdsAppActivity.startAdsAppActivity(context, browData.fansSchema, null)
                }
            }
        })
        mFollowCountLayout.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                val uid = browData.userInfo?.user_id ?: "0"
                if (browData.followSchema.isNotEmpty()) {
                    MineEventLogger.logProfileClick(uid.toLong(), "click_follow_num")
                    com.ss.android.article.base.feature.app.schema.AdsAppActivity.startAdsAppActivity(context, browData.followSchema, null)
                }
            }
        })
        mDiggCountLayout.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                val uid = browData.userInfo?.user_id ?: "0"
                MineEventLogger.logProfileClick(uid.toLong(), "click_digg_num")
                // The toast text differs between the user's own profile and another user's.
                val toastRes = if (isSelf) R.string.profile_digg_toast_mine else R.string.profile_digg_toast
                ToastUtils.showToast(context, context.getString(toastRes, diggCount))
            }
        })
    }

    /**
     * Called only from bindUser. It shows the action row, and each entry logs its tab name and
     * opens its schema. An entry with an empty schema ignores clicks.
     */
    private fun bindActions(browData: UserBrow) {
        mActionLayout.visibility = View.VISIBLE

        mDiggListTv.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                if (browData.diggSchema.isNotEmpty()) {
                    MineEventLogger.logMineTabClick("digg")
                    com.ss.android.article.base.feature.app.schema.AdsAppActivity.startAdsAppActivity(context, browData.diggSchema, null)
                }
            }
        })
        mFavorListTv.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                if (browData.favorSchema.isNotEmpty()) {
                    MineEventLogger.logMineTabClick("favorite")
                    com.ss.android.article.base.feature.app.schema.AdsAppActivity.startAdsAppActivity(context, browData.favorSchema, null)
                }
            }
        })
        mQuestionListTv.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                if (browData.inviteQuestionSchema.isNotEmpty()) {
                    MineEventLogger.logMineTabClick("answer")
                    com.ss.android.article.base.feature.app.schema.AdsAppActivity.startAdsAppActivity(context, browData.inviteQuestionSchema, null)
                }
            }
        })
        mDraftListTv.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                if (browData.draftSchema.isNotEmpty()) {
                    MineEventLogger.logMineTabClick("draft")
                    com.ss.android.article.base.feature.app.schema.AdsAppActivity.startAdsAppActivity(context, browData.draftSchema, null)
                }
            }
        })
    }

    // ==================== 推荐关注回调 ====================

    /**
     * 设置关注状态变化后的回调
     */
    fun setFollowActionCallback(callback: (BaseUserRelation, Boolean, Boolean) -> Unit) {
        // Replaces any earlier callback; only one is held at a time.
        mFollowActionCallback = callback
    }

    // ==================== FollowManager.UserActionListener ====================

    override fun onUserLoaded(type: Int, relation: BaseUserRelation?) {
        // no-op
    }

    /**
     * Only events of type 1009 with a positive user id for the currently bound user reach the
     * state update.
     */
    override fun onUserActionDone(type: Int, what: Int, relation: BaseUserRelation?) {
        if (type != 1009) return
        if (relation == null || relation.mUserId <= 0) return
        // Compares the string id with the relation's numeric id: "123" matches mUserId 123. A null
        // mUserBrow or user_id never matches.
        if (mUserBrow?.userInfo?.user_id != relation.mUserId.toString()) return

        // Only 100 and 101 are handled. Any other value returns before the button changes or the
        // callback runs.
        when (what) {
            100 -> mUserBrow?.userInfo?.is_following = 1
            101 -> mUserBrow?.userInfo?.is_following = 0
            else -> return
        }

        val isFollow = what == 100
        // Keeps the blocked state, so a blocked user still shows the unblock style after this
        // update.
        val isBlocking = mUserBrow?.userInfo?.is_blocking ?: 0
        updateFollowButton(isFollow, isBlocking > 0)

        // Copied before the flag is reset, so the callback can tell whether this view started the
        // change.
        val pendingFollow = mPendingFollow
        if (mPendingFollow) {
            mPendingFollow = false
            // Only a change started from this view's button opens or closes the recommendation
            // panel.
            if (what == 100) {
                mFollowRecommend?.open(1)
            } else {
                mFollowRecommend?.close(1)
            }
        }

        // Runs for every matching change, including ones started elsewhere, which pass false as
        // the third argument.
        mFollowActionCallback?.invoke(relation, what == 100, pendingFollow)
    }

    // ==================== 状态更新 ====================

    /**
     * 关注按钮滑出/滑回可见区域时返回状态变化后的结果
     */
    fun isFollowScrolledOff(): Boolean {
        // A hidden follow layout returns false without changing mTopVisible.
        if (mFollowLayout.visibility == View.GONE) return false
        val rect = Rect()
        mFollowLayout.getLocalVisibleRect(rect)
        // The check uses hysteresis. The button only counts as off once rect.top drops below
        // -(height + threshold): with a 40px height and a 10px threshold, that means below -50. It
        // only counts as back once rect.top is 0 or more.
        if (mTopVisible && rect.top < -(mFollowLayout.height + mFollowThreshold)) {
            mTopVisible = false
            return true
        }
        if (!mTopVisible && rect.top >= 0) {
            mTopVisible = true
            return false
        }
        // Between the two bounds, the previous state is reported again.
        return !mTopVisible
    }

    /**
     * 更新统计数（外部回调使用）
     */
    fun updateCounts(browData: UserBrow) {
        // Replaces mUserBrow, so later follow clicks and onUserActionDone read the new object,
        // while the count and action listeners keep their old data.
        mUserBrow = browData
        mFansCountTv.text = ViewUtils.getDisplayCount(browData.fansCount)
        mFollowCountTv.text = ViewUtils.getDisplayCount(browData.followCount)
        mDiggCountTv.text = ViewUtils.getDisplayCount(browData.diggCount)
    }

    /**
     * 更新关注按钮状态（外部回调使用）
     */
    fun updateFollowButton(isFollowed: Boolean, isBlocking: Boolean) {
        // Blocking takes precedence over following. For example, isFollowed true with isBlocking
        // true gives the unblock style. The arrow is marked selected only in the followed state.
        if (isBlocking) {
            mFollowBtn.setTextColor(ContextCompat.getColorStateList(context, R.color.text_c8))
            mFollowBtn.setText(R.string.profile_unblock)
            mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            mFollowBtn.gravity = Gravity.CENTER
            mFollowBtn.compoundDrawablePadding = 0
            mFollowBtn.setBackgroundResource(R.drawable.follow_stroke_bg)
            mFollowArrow.isSelected = false
        } else if (isFollowed) {
            mFollowBtn.setTextColor(ContextCompat.getColor(context, R.color.c3))
            mFollowBtn.setText(R.string.label_entry_followed)
            mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            mFollowBtn.gravity = Gravity.CENTER
            mFollowBtn.compoundDrawablePadding = 0
            mFollowBtn.setBackgroundResource(R.drawable.msg_follow_btn_bg)
            mFollowArrow.isSelected = true
        } else {
            mFollowBtn.setTextColor(ContextCompat.getColorStateList(context, R.color.text_c8))
            mFollowBtn.setText(R.string.label_entry_follow)
            mFollowBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_all, 0, 0, 0)
            mFollowBtn.compoundDrawablePadding = UIUtils.dip2Px(context, 4f).toInt()
            mFollowBtn.setBackgroundResource(R.drawable.follow_stroke_bg)
            mFollowArrow.isSelected = false
        }
    }
}
