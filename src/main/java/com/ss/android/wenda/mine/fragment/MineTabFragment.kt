/*
 * Drives the "mine" profile tab, switching between a login header with share info and the
 * logged-in profile header based on SpipeData login state. Account refresh callbacks rebuild the
 * tab list, swap headers, reset scroll and refresh, while onResume and becoming visible refresh
 * only when the stored last-refresh time is older than a configured interval. The not-logged tab
 * list built here uses CommonBrowserFragment pages that each load a URL chosen by tag. Message-bus
 * subscribers refresh single tabs or rebind the header when digg, follow, profile or badge events
 * arrive. The account error listener is registered in initActions and removed in onDestroyView.
 */
package com.ss.android.wenda.mine.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.webkit.WebView

import com.bytedance.common.utility.UIUtils
import com.bytedance.frameworks.base.mvp.MvpPresenter
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder
import com.ss.android.account.SpipeData
import com.ss.android.account.bus.event.ShareEvent
import com.ss.android.account.model.BaseUserRelation
import com.ss.android.account.request.AccountErrorListener
import com.ss.android.account.share.AccountShareManager
import com.ss.android.account.share.provider.AccountShareProvider2
import com.ss.android.article.base.app.AppData
import com.ss.android.article.common.bus.event.DiggBuryEvent
import com.ss.android.article.common.bus.event.FollowStateChangeEvent
import com.ss.android.article.common.bus.event.MineBadgeChangedEvent
import com.ss.android.article.common.bus.event.ProfileSettingChangedEvent
import com.ss.android.article.common.impl.Refreshable
import com.ss.android.messagebus.Subscriber
import com.ss.android.newmedia.helper.prefs.AppPreferences
import com.ss.android.tablayout.FragmentDelegate
import com.ss.android.wenda.R
import com.ss.android.wenda.api.entity.mine.UserBrow
import com.ss.android.wenda.common.CommonBrowserFragment
import com.ss.android.wenda.editor.ScrollHelper
import com.ss.android.wenda.mine.analytics.MineEventLogger
import com.ss.android.wenda.mine.analytics.ProfileShareHelper
import com.ss.android.wenda.mine.presenter.MyProfilePresenter
import com.ss.android.wenda.mine.view.MyProfileView
import com.ss.android.wenda.mine.view.UserLoginTopLayout

class MineTabFragment : BaseProfileFragment<MyProfilePresenter>(), AccountErrorListener, Refreshable, MyProfileView {
    /**
     * Assigned in bindViews only when a view is passed, so ensureLoginTopLayout must not run
     * before that or the lateinit access throws.
     */
    private lateinit var userLoginStub: ViewStub

    /**
     * Stays null until the first not-logged display inflates the stub; the visibility helpers and
     * share binding are called with it possibly still null.
     */
    private var userLoginTopLayout: UserLoginTopLayout? = null

    /**
     * Built on first access and then cached for the fragment's lifetime, so the tab titles come
     * from whatever context is attached at that moment.
     */
    private val notLoggedDelegates: List<FragmentDelegate> by lazy { getLoggedDelegates() }

    protected open fun createMinePresenter(context: Context): MyProfilePresenter {
        return MyProfilePresenter(context)
    }

    /**
     * Presenter creation goes through createMinePresenter.
     */
    override fun createPresenter(context: Context): MyProfilePresenter {
        return createMinePresenter(context)
    }

    override fun bindViews(view: View?) {
        super.bindViews(view)
        view?.let {
            userLoginStub = it.findViewById(R.id.user_login_stub)
        }
    }

    override fun initData() {
        super.initData()
        presenter.resetState()
    }

    /**
     * Pull-to-refresh starts enabled only for logged-in users, and a profile the presenter already
     * holds is bound and wired to title-bar sharing at once, before any refresh completes.
     */
    override fun initViews(contentView: View, savedInstanceState: Bundle?) {
        super.initViews(contentView, savedInstanceState)
        updateBadge()
        val spipeData = SpipeData.getInstance()
        enablePullRefresh = spipeData.isLoggedIn
        presenter.profileParams.userBrow?.let {
            bindProfile(it)
            presenter.shareUser(mTitleBar)
        }
    }

    override fun initActions(contentView: View) {
        super.initActions(contentView)
        SpipeData.getInstance().addAccountErrorListener(this)
    }

    /**
     * When logged in, the refresh header is shown without notifying the pull listener. In both
     * states the view scrolls to top and doRefresh decides what to reload.
     */
    override fun refresh(refreshType: Int) {
        MineEventLogger.logMineRefresh("tab")
        val spipeData = SpipeData.getInstance()
        if (spipeData.isLoggedIn) {
            mPullToRefreshHeaderViewPager.setRefreshingWithoutListener()
        }
        scrollToTop()
        doRefresh()
    }

    /**
     * mIsFirstRefresh is set true after a login and false after a logout in onAccountRefresh, so
     * the first refresh after login is logged as "auto" and later ones as "pull".
     */
    override fun onPullToRefresh() {
        if (mIsFirstRefresh) {
            MineEventLogger.logMineRefresh("auto")
        } else {
            MineEventLogger.logMineRefresh("pull")
        }
        super.onPullToRefresh()
    }

    /**
     * Not logged in, the login header is shown, the right title button is made visible (its click
     * then opens the default share dialog) and only the current browser page reloads. Logged in,
     * the base refresh runs. Both paths store the current time, which refreshIfStale compares
     * against.
     */
    override fun doRefresh() {
        val spipeData = SpipeData.getInstance()
        if (!spipeData.isLoggedIn) {
            showNotLoggedView()
            mTitleBar.setRightViewVisibility(View.VISIBLE)
            refreshCurrentTab()
        } else {
            showLoggedView()
            super.doRefresh()
        }

        AppPreferences.getInstance().putLong(TAB_MINE_LAST_REFRESH_TIME, System.currentTimeMillis())
    }

    override fun initTitleBar() {
        super.initTitleBar()
        mTitleBar.setLeftIcon(R.drawable.add_friends_icon)
        mTitleBar.setLeftText(R.string.invite_friend_tab)
    }

    /**
     * Each title is read from resources only while a context is attached, otherwise the builder
     * gets null. The tags "digg", "favor" and "follow" must match the strings used by refreshTab
     * and getEventTabNameByPosition.
     */
    private fun getLoggedDelegates(): List<FragmentDelegate> {
        var diggName: CharSequence? = null
        if (context != null) {
            diggName = context!!.getText(R.string.profile_digg_list)
        }
        val diggBuilder = FragmentDelegate.FragmentDelegateBuilder("digg", diggName)

        var favorName: CharSequence? = null
        if (context != null) {
            favorName = context!!.getText(R.string.profile_favor_list)
        }
        val favorBuilder = FragmentDelegate.FragmentDelegateBuilder("favor", favorName)

        var followName: CharSequence? = null
        if (context != null) {
            followName = context!!.getText(R.string.profile_follow_list)
        }
        val followBuilder = FragmentDelegate.FragmentDelegateBuilder("follow", followName)
        val delegates = listOf(
                FragmentDelegate(diggBuilder, CommonBrowserFragment::class.java, buildTabArguments("digg")),
                FragmentDelegate(favorBuilder, CommonBrowserFragment::class.java, buildTabArguments("favor")),
                FragmentDelegate(followBuilder, CommonBrowserFragment::class.java, buildTabArguments("follow")))
        return delegates
    }

    /**
     * Copies the fragment arguments so each tab inherits them without changing the shared bundle.
     * For example, tag "favor" gives single_tab "collect" and uri_host "my_favor_list", and an
     * unknown tag gives empty strings for both. The embedded page has pull refresh, progress bar
     * and title turned off.
     */
    private fun buildTabArguments(tag: String): Bundle {
        val args = if (arguments == null) Bundle() else Bundle(arguments)
        val curTab = when (tag) {
            "favor" -> "collect"
            "digg" -> "digg"
            "follow" -> "follow"
            else -> ""
        }
        val linkName = when (tag) {
            "favor" -> "my_favor_list"
            "digg" -> "mydigg_list"
            "follow" -> "my_following_list"
            else -> ""
        }
        val builder = UrlBuilder("https://api.example/wendawap/v3/device/")
        builder.addParam("other_uid", 0)
        builder.addParam("single_tab", curTab)
        args.putString("url", builder.build())
        args.putBoolean("enable_pull_refresh", false)
        args.putBoolean("bundle_hide_progressbar", true)
        args.putBoolean("extra_show_title", false)
        args.putString("uri_host", linkName)
        return args
    }

    /**
     * Only a browser page at the current position is reloaded; any other fragment type is left
     * alone.
     */
    private fun refreshCurrentTab() {
        val fragment = mPagerAdapter.getFragment(mViewPager.currentItem)
        if (fragment is CommonBrowserFragment) {
            val browserFragment = fragment as CommonBrowserFragment?
            browserFragment!!.onPullToRefresh()
        }
    }

    private fun refreshTab(tag: String) {
        // A tag missing from the current tab set gives an index outside 0 until count, and then
        // nothing happens.
        val tabIndex = mPagerAdapter.getPositionByTag(tag)
        if (tabIndex >= 0 && tabIndex < mPagerAdapter.count) {
            val fragment = mPagerAdapter.getFragment(tabIndex)
            if (fragment is CommonBrowserFragment) {
                (fragment as CommonBrowserFragment).onPullToRefresh()
            }
        }
    }

    /**
     * Maps tab tags to analytics names, for example "favor" to "fav" and "follow" to "concern";
     * any other tag uses the base mapping.
     */
    override fun getEventTabNameByPosition(position: Int): String {
        val tag = mPagerAdapter.getTabTag(position)
        when (tag) {
            "digg" -> return "digg"
            "favor" -> return "fav"
            "follow" -> return "concern"
        }
        return super.getEventTabNameByPosition(position)
    }

    /**
     * The logged-in list is whatever onAccountRefresh last stored in mLoggedDelegates.
     */
    override fun getTabFragmentDelegates(): List<FragmentDelegate> {
        val spipeData = SpipeData.getInstance()
        return if (!spipeData.isLoggedIn) {
            notLoggedDelegates
        } else mLoggedDelegates
    }

    override fun bindProfile(userBrow: UserBrow) {
        mUserProfileTopLayout.bindUser(userBrow)
    }

    /**
     * Setting show_type to 0 on badge 65 makes updateBadge hide the tip afterwards, not only for
     * this click.
     */
    override fun onTitleBarLeftBtnClick() {
        presenter.openAddFriend()
        val commentBadge = AppData.getInstance().commentHelper.getBadgeInfo(65)
        if (commentBadge != null) {
            commentBadge.show_type = 0
            mTitleBar.hideMsgTip()
        }
    }

    /**
     * Without a login there is no profile to share, so a default share dialog is shown instead of
     * the base behaviour.
     */
    override fun onTitleBarRightBtnClick() {
        val spipeData = SpipeData.getInstance()
        if (!spipeData.isLoggedIn) {
            ProfileShareHelper.showDefaultShareDialog(activity)
        } else {
            super.onTitleBarRightBtnClick()
        }
    }

    /**
     * Not-logged users have account share info queried again on every resume.
     */
    override fun onResume() {
        super.onResume()
        refreshIfStale()

        val spipeData = SpipeData.getInstance()
        if (!spipeData.isLoggedIn) {
            presenter.queryAccountShare(AccountShareManager.getService(AccountShareProvider2::class.java))
        }
    }

    /**
     * Matches the registration in initActions.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        SpipeData.getInstance().removeAccountErrorListener(this)
    }

    /**
     * Failed refreshes and refreshes arriving after the view is gone are ignored. The user id is
     * synced first, then the tab set is rebuilt for the new login state before pull refresh,
     * header binding, share buttons, scroll position and data are reset in that order.
     */
    override fun onAccountRefresh(success: Boolean, type: Int) {
        if (!success || !isViewValid) {
            return
        }

        presenter.syncUserId()

        val spipeData = SpipeData.getInstance()
        if (!spipeData.isLoggedIn) {
            presenter.queryAccountShare(AccountShareManager.getService(AccountShareProvider2::class.java))
            setFragments(notLoggedDelegates)
            mIsFirstRefresh = false
        } else {
            mLoggedDelegates = createLoggedDelegates()
            setFragments(mLoggedDelegates)
            mIsFirstRefresh = true
        }
        enablePullRefresh = SpipeData.getInstance().isLoggedIn
        mUserProfileTopLayout.unbind()
        updateShareButtons()
        scrollToTop()
        doRefresh()
    }

    /**
     * Only a successful callback copies the avatar, name and description from SpipeData into the
     * cached profile and rebinds the header. Nothing changes when no profile or userInfo is
     * cached.
     */
    override fun onAccountError(success: Boolean, errorCode: Int, message: String?) {
        if (!success) {
            return
        }

        MineEventLogger.logMineRefresh("auto")
        val userBrow = presenter.profileParams.userBrow
        userBrow?.let { profile ->
            profile.userInfo?.apply {
                avatar_url = SpipeData.getInstance().avatarUrl
                uname = SpipeData.getInstance().userName
                user_description = SpipeData.getInstance().description
                mUserProfileTopLayout.bindUser(profile)
            }

        }
    }

    /**
     * The visibility hint can arrive before the fragment is added or its view exists. In that case
     * no refresh or share query runs.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isAdded || !isViewValid) {
            return
        }

        if (isVisibleToUser) {
            refreshIfStale()

            val spipeData = SpipeData.getInstance()
            if (!spipeData.isLoggedIn) {
                val provider = AccountShareManager.getService(AccountShareProvider2::class.java)
                presenter.queryAccountShare(provider)
            }
        }
    }

    /**
     * Re-reads badge 65 and shows or hides the title-bar tip.
     */
    @Subscriber
    fun onMineBadgeChangedEvent(event: MineBadgeChangedEvent) {
        updateBadge()
    }

    /**
     * Null fields in the event keep the existing values. A null event is still logged but changes
     * nothing.
     */
    @Subscriber
    fun onProfileChanged(event: ProfileSettingChangedEvent?) {
        MineEventLogger.logMineRefresh("auto")
        val userBrow = presenter.profileParams.userBrow
        userBrow?.let { profile ->
            profile.userInfo?.apply {
                if (event != null) {
                    if (event.mAvatarUrl != null) {
                        avatar_url = event.mAvatarUrl
                    }
                    if (event.mUserName != null) {
                        uname = event.mUserName
                    }
                    if (event.mUserDesc != null) {
                        user_description = event.mUserDesc
                    }
                    mUserProfileTopLayout.bindUser(profile)
                }
            }

        }
    }

    /**
     * The event is dropped if the login header was never inflated.
     */
    @Subscriber
    fun onAccountShareEvent(event: ShareEvent?) {
        if (userLoginTopLayout != null) {
            userLoginTopLayout!!.bindShareInfo(event)
        }
    }

    @Subscriber
    fun onDiggEvent(event: DiggBuryEvent) {
        refreshTab("digg")
    }

    /**
     * Reloads the "favor" tab 600 ms after a follow state change, through the fragment's handler.
     */
    @Subscriber
    fun onFollowStateChangeEvent(event: FollowStateChangeEvent) {
        handler.postDelayed({ this@MineTabFragment.refreshTab("favor") }, 600)
    }

    /**
     * Only action type 1009 with a positive user id is handled. Results 100 or 101 reload the
     * "follow" tab only while the fragment is not visible.
     */
    override fun onUserActionDone(actionType: Int, result: Int, data: BaseUserRelation?) {
        super.onUserActionDone(actionType, result, data)

        if (data == null
                || actionType != 1009
                || data.mUserId <= 0) {
            return
        }
        if ((result == 100 || result == 101) && !isVisible) {
            refreshTab("follow")
        }
    }

    /**
     * The null check keeps the stub from being inflated twice, since a ViewStub can inflate only
     * once. The new header then gets the presenter's profile params.
     */
    private fun ensureLoginTopLayout() {
        if (userLoginTopLayout == null) {
            userLoginTopLayout = userLoginStub.inflate() as UserLoginTopLayout
            if (userLoginTopLayout != null) {
                userLoginTopLayout!!.setProfileParams(presenter.profileParams)
            }
        }
    }

    /**
     * Pull-to-refresh is turned off while the login header is shown.
     */
    private fun showNotLoggedView() {
        this.ensureLoginTopLayout()
        UIUtils.setViewVisibility(userLoginTopLayout, View.VISIBLE)
        UIUtils.setViewVisibility(mUserProfileTopLayout, View.GONE)
        enablePullRefresh = false
    }

    /**
     * Restores the profile header and re-enables pull-to-refresh.
     */
    private fun showLoggedView() {
        UIUtils.setViewVisibility(userLoginTopLayout, View.GONE)
        UIUtils.setViewVisibility(mUserProfileTopLayout, View.VISIBLE)
        enablePullRefresh = true
    }

    /**
     * Both share images are shown only when logged in and the cached profile carries shareData;
     * every other case hides both.
     */
    private fun updateShareButtons() {
        val spipeData = SpipeData.getInstance()
        var hasShareData = false
        if (spipeData.isLoggedIn) {
            val userBrow = presenter.profileParams.userBrow
            if (userBrow != null && userBrow.shareData != null) {
                hasShareData = true
            }
        }

        if (hasShareData) {
            mTitleBar.setFirstShareImageVisibility(View.VISIBLE)
            mTitleBar.setSecondShareImageVisibility(View.VISIBLE)
        } else {
            mTitleBar.setFirstShareImageVisibility(View.GONE)
            mTitleBar.setSecondShareImageVisibility(View.GONE)
        }
    }

    /**
     * Resets the header pager first and then the current page. A RecyclerView with a
     * LinearLayoutManager stops any fling and jumps to position 0. A WebView is scrolled 100 ms
     * later by WebViewScrollTask. Other scrollable types are untouched.
     */
    private fun scrollToTop() {
        mHeaderViewPager.scrollTo(0, 0)

        val currentFrag = mPagerAdapter.getFragment(mViewPager.currentItem)
        if (currentFrag is ScrollHelper.ScrollableViewProvider) {
            (currentFrag as ScrollHelper.ScrollableViewProvider).let {
                if (it.getScrollableView() is RecyclerView) {
                    val rv = it.getScrollableView() as RecyclerView
                    if (rv.layoutManager is LinearLayoutManager) {
                        rv.stopScroll()
                        val lm = rv.layoutManager as LinearLayoutManager
                        lm.scrollToPositionWithOffset(0, 0)
                    }
                } else if (it.getScrollableView() is WebView) {
                    val webView = it.getScrollableView() as WebView
                    webView.postDelayed(WebViewScrollTask(webView), 100)
                }
            }
        }
    }

    /**
     * A missing preference reads as 0, so the delta equals the current time. For example, with a
     * 600000 ms interval and a last refresh ten minutes ago, the delta reaches the interval and
     * the page refreshes.
     */
    private fun refreshIfStale() {
        val lastRefreshTime = AppPreferences.getInstance().getLong(TAB_MINE_LAST_REFRESH_TIME, 0)
        val delta = System.currentTimeMillis() - lastRefreshTime
        if (delta >= AppData.getInstance().appSettings.wdSettingHelper.tabMineRefreshInterval) {
            MineEventLogger.logMineRefresh("auto")
            scrollToTop()
            doRefresh()
        }
    }

    /**
     * The tip shows badge 65's count only while its show_type is non-zero.
     */
    private fun updateBadge() {
        val appData = AppData.getInstance()
        val commentBadge = appData.commentHelper.getBadgeInfo(65)
        if (commentBadge != null && commentBadge.show_type != 0) {
            mTitleBar.showMsgTip(commentBadge.count, commentBadge.show_type)
        } else {
            mTitleBar.hideMsgTip()
        }
    }

    companion object {
        /**
         * Preference key written by doRefresh and read by refreshIfStale.
         */
        private val TAB_MINE_LAST_REFRESH_TIME = "tab_mine_last_refresh_time"
    }
}
