/*
 * A base profile page that wires a title bar, a pull-to-refresh header and a tab pager over the
 * user's lists. Setup runs as bindViews, then initData, initViews and initActions, and the
 * lateinit views are set in the first step. Pulling down asks the presenter to load the profile.
 * Its reply ends the refresh, lets the subclass bind the profile, and sets up sharing. Follow
 * events from FollowManager and the account and bus listeners are registered in initActions and
 * removed in onDestroyView. A follow result makes the presenter fetch the counts again.
 */
package com.ss.android.wenda.mine.fragment

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.bytedance.article.baseapp.app.AbsFragment2
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.ss.android.account.SpipeData
import com.ss.android.account.follow.FollowManager
import com.ss.android.account.model.BaseUserRelation
import com.ss.android.account.request.AccountRefreshListener
import com.ss.android.article.base.feature.ugc.SSTitleBar
import com.ss.android.messagebus.BusProvider
import com.ss.android.tablayout.FragmentDelegate
import com.ss.android.tablayout.SlidingTabLayout
import com.ss.android.tablayout.TabFragmentAdapter
import com.ss.android.tablayout.listener.OnTabSelectListener
import com.ss.android.wenda.R
import com.ss.android.wenda.api.entity.mine.UserBrow
import com.ss.android.wenda.editor.HeaderViewPager
import com.ss.android.wenda.editor.ScrollHelper
import com.ss.android.wenda.mine.analytics.MineEventLogger
import com.ss.android.wenda.mine.presenter.UserBrowPresenter
import com.ss.android.wenda.mine.view.UserBrowView
import com.ss.android.wenda.mine.view.UserProfileTopLayout
import com.ss.android.wenda.ui.PullToRefreshHeaderViewPager

/**
 * Profile page: a title bar, a pull-to-refresh header with the user's profile and a tab strip over
 * the user's lists. The presenter loads the profile; subclasses choose the tabs and bind the header.
 */
abstract class BaseProfileFragment<P : UserBrowPresenter<*>> : AbsFragment2<P>(), UserBrowView,
        SSTitleBar.TitleBarActionListener, FollowManager.UserActionListener, AccountRefreshListener {

    protected lateinit var mTitleBar: SSTitleBar
    protected lateinit var mPullToRefreshHeaderViewPager: PullToRefreshHeaderViewPager
    protected lateinit var mHeaderViewPager: HeaderViewPager
    protected lateinit var mUserProfileTopLayout: UserProfileTopLayout
    protected lateinit var mTabLayout: SlidingTabLayout
    protected lateinit var mViewPager: ViewPager
    protected lateinit var mPagerAdapter: TabFragmentAdapter
    /**
     * Filled in initViews before getTabFragmentDelegates is called, so a subclass can return these
     * delegates as its tabs.
     */
    protected var mLoggedDelegates: MutableList<FragmentDelegate> = ArrayList()
    /**
     * Starts true and is cleared by the first pull-to-refresh.
     */
    protected var mIsFirstRefresh = true
    /**
     * Set when a tab is tapped and cleared on the next page change. It tells a tapped tab from a
     * swiped page in the tab event.
     */
    private var mTabClicked = false

    var enablePullRefresh: Boolean = true
        set(value) {
            field = value
            // Before bindViews the pull-to-refresh view is not set yet, so only the field is
            // stored then.
            if (::mPullToRefreshHeaderViewPager.isInitialized) {
                mPullToRefreshHeaderViewPager.mode = if (value) PullToRefreshBase.Mode.PULL_FROM_START else PullToRefreshBase.Mode.DISABLED
            }
        }

    override fun getContentViewLayoutId(): Int {
        return R.layout.user_profile_tab_fragment
    }

    override fun bindViews(view: View?) {
        // A null view leaves the lateinit views unset, and any later use of them would throw.
        view?.let {
            mTitleBar = it.findViewById<View>(R.id.title_bar) as SSTitleBar
            mPullToRefreshHeaderViewPager = it.findViewById<View>(R.id.profile_pull_to_refresh) as PullToRefreshHeaderViewPager
            mHeaderViewPager = mPullToRefreshHeaderViewPager.refreshableView
            mUserProfileTopLayout = it.findViewById<View>(R.id.user_profile_top_layout) as UserProfileTopLayout
            mTabLayout = it.findViewById<View>(R.id.profile_tab_layout) as SlidingTabLayout
            mViewPager = it.findViewById<View>(R.id.profile_view_pager) as ViewPager
        }
    }

    override fun initData() {
        presenter.initFromBundle(arguments)
    }

    override fun initViews(contentView: View, savedInstanceState: Bundle?) {
        initTitleBar()
        mLoggedDelegates = createLoggedDelegates()
        setFragments(getTabFragmentDelegates())
    }

    override fun initActions(contentView: View) {
        // A pull only triggers onPullToRefresh; the header is reset when the presenter's reply or
        // failure calls onRefreshComplete.
        mPullToRefreshHeaderViewPager.setOnRefreshListener(PullToRefreshBase.OnRefreshListener<HeaderViewPager> { onPullToRefresh() })
        mTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabPreSelect(position: Int): Boolean {
                // Returning true lets the tap go ahead. The flag it sets is read by
                // onPageSelected, which follows the tap.
                mTabClicked = true
                return true
            }

            override fun onTabSelect(position: Int) {
            }

            override fun onTabReselect(position: Int) {
            }
        })
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The flag is cleared once it has been read. A later swipe is therefore logged as
                // flip.
                val action = if (mTabClicked) "click" else "flip"
                mTabClicked = false
                MineEventLogger.logMineTabEnter(action, getEventTabNameByPosition(position), presenter.profileParams.userId)
                // Each page change points the header at the new page's scrollable view.
                updateScrollableContainer()
            }
        })
        FollowManager.getInstance(context).addListener(this)
        SpipeData.getInstance().addAccountRefreshListener(this)
        BusProvider.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Posted work still pending on the fragment's handler is dropped with the view.
        handler.removeCallbacksAndMessages(null)
        FollowManager.getInstance(context).removeListener(this)
        SpipeData.getInstance().removeAccountRefreshListener(this)
        BusProvider.unregister(this)
    }

    protected open fun initTitleBar() {
        mTitleBar.setTitleBarActionClickListener(this)
        mTitleBar.setDividerVisibility(View.GONE)
        mTitleBar.setRightIcon(R.drawable.moreicon_nav)
    }

    /**
     * The user's own lists: activity, answers and questions, each for the shown user.
     */
    protected open fun createLoggedDelegates(): MutableList<FragmentDelegate> {
        val context = context
        return mutableListOf(
                FragmentDelegate(FragmentDelegate.FragmentDelegateBuilder("dongtai", context?.getText(R.string.profile_dynamic_list)),
                        UserDynamicListFragment::class.java, buildUserTabArguments()),
                FragmentDelegate(FragmentDelegate.FragmentDelegateBuilder("answer", context?.getText(R.string.profile_answer_list)),
                        UserAnswerListFragment::class.java, buildUserTabArguments()),
                FragmentDelegate(FragmentDelegate.FragmentDelegateBuilder("question", context?.getText(R.string.profile_question_list)),
                        UserQuestionListFragment::class.java, buildUserTabArguments()))
    }

    /**
     * Each tab gets a Bundle of its own with the shown user's id and gd_ext_json.
     */
    private fun buildUserTabArguments(): Bundle {
        val args = Bundle()
        args.putLong("uid", presenter.profileParams.userId)
        args.putString("gd_ext_json", presenter.profileParams.gdExtJson)
        return args
    }

    abstract fun getTabFragmentDelegates(): List<FragmentDelegate>

    abstract fun bindProfile(userBrow: UserBrow)

    /**
     * Each tab set gets an adapter of its own: the adapter keeps the fragment it made for a position,
     * so the pager drops the previous set's fragments only when its adapter is replaced.
     */
    protected fun setFragments(delegates: List<FragmentDelegate>) {
        mPagerAdapter = TabFragmentAdapter(context, childFragmentManager)
        mPagerAdapter.setDelegates(delegates)
        mViewPager.adapter = mPagerAdapter
        mTabLayout.setViewPager(mViewPager)
        // The lookup waits until the pager has handled its new adapter, so the current page's
        // fragment can be found.
        mViewPager.post { updateScrollableContainer() }
    }

    /**
     * A page whose fragment does not provide a scrollable view sets the header's container to
     * null.
     */
    private fun updateScrollableContainer() {
        if (!isViewValid) {
            return
        }
        val fragment = mPagerAdapter.getFragment(mViewPager.currentItem)
        mHeaderViewPager.setCurrentScrollableContainer(fragment as? ScrollHelper.ScrollableViewProvider)
    }

    protected open fun getEventTabNameByPosition(position: Int): String {
        // An empty name is logged when the position has no tab tag.
        return mPagerAdapter.getTabTag(position) ?: ""
    }

    open fun onPullToRefresh() {
        mIsFirstRefresh = false
        doRefresh()
    }

    protected open fun doRefresh() {
        presenter.loadUserBrow()
    }

    /**
     * A reply that arrives after the view is gone is ignored. Otherwise the refresh spinner stops
     * before the subclass binds the profile.
     */
    override fun onUserBrowResponse(userBrow: UserBrow) {
        if (!isViewValid) {
            return
        }
        mPullToRefreshHeaderViewPager.onRefreshComplete()
        bindProfile(userBrow)
        presenter.shareUser(mTitleBar)
    }

    override fun onUserBrowFailure(throwable: Throwable?) {
        if (!isViewValid) {
            return
        }
        mPullToRefreshHeaderViewPager.onRefreshComplete()
    }

    override fun onRelationCountRefreshResponse(userBrow: UserBrow) {
        if (isViewValid) {
            mUserProfileTopLayout.updateCounts(userBrow)
        }
    }

    override fun onTitleBarLeftBtnClick() {
    }

    override fun onTitleBarRightBtnClick() {
        presenter.openDetail()
    }

    override fun onAccountRefresh(success: Boolean, type: Int) {
    }

    override fun onUserLoaded(error: Int, user: BaseUserRelation?) {
    }

    /**
     * A follow or unfollow done anywhere changes the shown counts, so they are fetched again.
     */
    override fun onUserActionDone(actionType: Int, result: Int, data: BaseUserRelation?) {
        // Only action 1009 with result 100 or 101 triggers the refetch, and only while the view is
        // valid.
        if (actionType == 1009 && (result == 100 || result == 101) && isViewValid) {
            presenter.refreshRelationCount()
        }
    }
}
