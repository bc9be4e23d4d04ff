package com.ss.android.wenda.mine.view

import com.bytedance.frameworks.base.mvp.MvpView
import com.ss.android.wenda.api.entity.mine.UserBrow

/**
 * A view for user browse
 *
 * @see [UserBrowPresenter]
 */
interface UserBrowView : MvpView {

    /**
     * callback for [UserBrowPresenter.refreshRelationCount]
     *
     * @param userBrow
     * @see [UserBrow]
     */
    fun onRelationCountRefreshResponse(userBrow: UserBrow)

    /**
     * callback for [UserBrowPresenter.loadUserBrow]
     *
     * @param userBrow
     * @see [UserBrow]
     */
    fun onUserBrowResponse(userBrow: UserBrow)

    /**
     * when an error occurs at [UserBrowPresenter.loadUserBrow]
     */
    fun onUserBrowFailure(throwable: Throwable?)

}
