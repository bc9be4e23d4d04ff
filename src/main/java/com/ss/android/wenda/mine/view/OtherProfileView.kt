package com.ss.android.wenda.mine.view

/**
 * A view related to OtherProfilePresenter
 *
 * @see [OtherProfilePresenter]
 * @see [UserBrowView]
 */
interface OtherProfileView : UserBrowView {

    /**
     * update follow button
     *
     * @param isFollowing whether the user is following
     * @param isBlocking whether the user is blocking
     */
    fun updateFollowBtnStyle(isFollowing: Boolean, isBlocking: Boolean)
}
