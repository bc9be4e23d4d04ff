/*
 * Presenter for viewing another user's profile, with the target id and tracking JSON taken from
 * the router bundle. The profile counts as the user's own only when that id equals the logged-in
 * account id, and sharing is allowed only in that case. setBlocking updates the cached block and
 * follow flags locally and restyles the follow button.
 */
package com.ss.android.wenda.mine.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.bytedance.router.SmartRouter
import com.ss.android.account.SpipeData
import com.ss.android.wenda.mine.analytics.ProfileShareHelper
import com.ss.android.wenda.mine.view.OtherProfileView

/**
 * A presenter for other profile page
 *
 * @see UserBrowPresenter
 */
class OtherProfilePresenter(context: Context) : UserBrowPresenter<OtherProfileView>(context) {

    override fun initFromBundle(bundle: Bundle?) {
        val routerBundle = SmartRouter.smartBundle(bundle)
        // A missing or non-positive uid leaves profileParams.userId unchanged.
        routerBundle.getLong("uid").let {
            if (it > 0) {
                profileParams.userId = it
            }
        }
        profileParams.gdExtJson = routerBundle.getString("gd_ext_json")
    }

    override fun canShare(): Boolean {
        return isSelfProfile()
    }

    override fun openDetail() {
        profileParams.userBrow?.let {
            ProfileShareHelper.showUserBrowShareDialog(context as Activity, false, isSelfProfile(), it)
        }
    }

    /**
     * check weather is self
     */
    override fun isSelfProfile(): Boolean = SpipeData.instance().userId == profileParams.userId

    /**
     * set block
     *
     * @param blocking true-block, false-unblock
     */
    fun setBlocking(blocking: Boolean) {
        profileParams.userBrow?.userInfo?.let {
            val isBlocking = it.is_blocking > 0
            // Acts only on a real change, and blocking also clears following: e.g. is_blocking 0
            // with blocking true gives is_blocking 1, is_following 0 and
            // updateFollowBtnStyle(false, true), while unblocking leaves is_following as it was.
            if (isBlocking != blocking) {
                it.is_blocking = if (blocking) 1 else 0
                if (blocking) {
                    it.is_following = 0
                }
                mvpView?.updateFollowBtnStyle(it.is_following > 0, blocking)
            }
        }
    }
}
