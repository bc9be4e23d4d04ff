/*
 * Shows a user's profile page on top of the shared profile base fragment, with a title bar that
 * mirrors follow and blocking state. initData checks the user id and logs the visit, and
 * initActions wires the scroll and follow listeners and then starts loading. Each user response
 * binds the title bar, but follow state is taken from a response only the first time. Later
 * changes arrive through updateFollowBtnStyle and onUserActionDone, which also updates the
 * presenter's blocking flag for the shown user.
 */
package com.ss.android.wenda.mine.fragment

import android.content.Context
import android.view.View
import com.ss.android.account.follow.FollowManager
import com.ss.android.account.model.BaseUserRelation
import com.ss.android.article.wenda.utils.WendaUtils
import com.ss.android.tablayout.FragmentDelegate
import com.ss.android.wenda.R
import com.ss.android.wenda.api.entity.mine.UserBrow
import com.ss.android.wenda.editor.HeaderViewPager
import com.ss.android.wenda.mine.presenter.OtherProfilePresenter
import com.ss.android.wenda.mine.view.OtherProfileView
import com.ss.android.wenda.mine.analytics.MineEventLogger

class NewUserProfileFragment : BaseProfileFragment<OtherProfilePresenter>(), OtherProfileView {

    override fun createPresenter(context: Context): OtherProfilePresenter {
        return OtherProfilePresenter(context)
    }

    /**
     * Stays true until the first response with user info seeds the title bar's follow state; later
     * responses leave that state to the follow and action callbacks.
     */
    private var mFirstLoadUserBrow = true

    override fun initData() {
        super.initData()
        // A user id of zero or below closes the host activity.
        if (presenter.profileParams.userId <= 0) {
            activity?.finish()
        }

        MineEventLogger.logProfileEnter(presenter.profileParams.enterFrom, presenter.profileParams.userId)
    }

    override fun initActions(contentView: View) {
        // Both the pager's own scroll callback and view tree scroll changes recompute title bar
        // visibility.
        mHeaderViewPager.setOnScrollListener(object : HeaderViewPager.OnScrollListener {
            override fun onScroll(scrollX: Int, scrollY: Int) {
                adjustTitleBarProfileVisibility()
            }

        })
        mHeaderViewPager.viewTreeObserver.addOnScrollChangedListener {
            adjustTitleBarProfileVisibility()
        }
        // The callback's blocked argument is not used; blocking is read from the presenter's
        // cached user, and missing info counts as 0, so not blocking.
        mUserProfileTopLayout.setFollowActionCallback { user, followed, blocked ->
            mTitleBar.updateFollowState(followed, presenter.profileParams.userBrow?.userInfo?.is_blocking ?: 0 > 0)
        }
        super.initActions(contentView)
        // Loading starts only after every listener above is attached.
        doRefresh()
    }

    private fun adjustTitleBarProfileVisibility() {
        // The compact profile shows only once the top layout's follow area has scrolled off
        // screen.
        mTitleBar.setProfileVisibility(if (mUserProfileTopLayout.isFollowScrolledOff()) View.VISIBLE else View.GONE)
    }

    override fun onUserBrowResponse(userBrow: UserBrow) {
        super.onUserBrowResponse(userBrow)
        val userInfo = userBrow.userInfo
        if (userInfo != null) {
            mTitleBar.bindUser(userInfo)
            if (mFirstLoadUserBrow) {
                mTitleBar.updateFollowState(userInfo.is_following > 0, userInfo.is_blocking > 0)
                // The follow button is hidden when is_following is above 0.
                mTitleBar.setFollowButtonVisible(if (userInfo.is_following > 0) false else true)
                mFirstLoadUserBrow = false
            }
            // Hidden on every response until the next scroll shows it again.
            mTitleBar.setProfileVisibility(View.GONE)
            mTitleBar.setTitleBarFollowClickListener(View.OnClickListener {
                // Read at click time, so the latest response is used rather than the one captured
                // here.
                val userInfo = presenter.profileParams.userBrow?.userInfo
                if (userInfo != null) {
                    // Follows when is_following is 0 or below; otherwise unfollows.
                    FollowManager.getInstance(context).followUser(WendaUtils.buildAccount(userInfo, "206"), userInfo.is_following <= 0, null);
                }
            })
        }
    }

    override fun getTabFragmentDelegates(): MutableList<FragmentDelegate> {
        return mLoggedDelegates
    }

    override fun bindProfile(userBrow: UserBrow) {
        // The user's own profile gets a full bind; other profiles are updated in place.
        if (presenter.isSelfProfile()) {
            mUserProfileTopLayout.bindUser(userBrow)
        } else {
            mUserProfileTopLayout.updateUser(userBrow)
        }
    }

    override fun initTitleBar() {
        super.initTitleBar()
        mTitleBar.setLeftIcon(R.drawable.backicon_all)
    }

    override fun onTitleBarLeftBtnClick() {
        activity?.finish()
    }

    override fun updateFollowBtnStyle(isFollowing: Boolean, isOverFlow: Boolean) {
        mUserProfileTopLayout.updateFollowButton(isFollowing, isOverFlow)
        mTitleBar.updateFollowState(isFollowing, isOverFlow)
    }

    override fun onUserActionDone(action: Int, errorCode: Int, relation: BaseUserRelation?) {
        // Any other action returns early, so the base class never receives it either.
        if (relation == null || action != 1009 || relation.mUserId <= 0) {
            //仅处理 1009 类型且用户有效的操作
            return
        }
        //更新拉黑状态
        if (presenter.profileParams.userId == relation.mUserId) {
            // Only codes 102 and 103 change the blocking flag; any other code leaves it as it was.
            if (errorCode == 102) {
                presenter.setBlocking(true)
            } else if (errorCode == 103) {
                presenter.setBlocking(false)
            }
        }

        super.onUserActionDone(action, errorCode, relation)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
