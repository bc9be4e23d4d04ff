/*
 * Presenter for the signed-in user's own profile tab. It takes the user id from the current
 * account and restores the last profile data saved for that id from preferences. On stop it writes
 * the latest data back, so the next launch can show it before a network load finishes. Sharing
 * requires being logged in, and the detail action opens the share dialog flagged as the user's own
 * profile. Call initFromBundle before loading or stopping, because it sets the id that keys the
 * cache.
 */
package com.ss.android.wenda.mine.presenter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.bytedance.article.dex.impl.JsonParser
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder
import com.ss.android.account.SpipeData
import com.ss.android.account.share.provider.AccountShareProvider2
import com.ss.android.article.base.feature.app.schema.AdsAppActivity
import com.ss.android.newmedia.helper.prefs.AppPreferences
import com.ss.android.wenda.api.entity.mine.UserBrow
import com.ss.android.wenda.mine.analytics.MineEventLogger
import com.ss.android.wenda.mine.analytics.ProfileShareHelper
import com.ss.android.wenda.mine.view.MyProfileView

/**
 * A presenter for my profile page
 * @see UserBrowPresenter
 */
class MyProfilePresenter(context: Context) : UserBrowPresenter<MyProfileView>(context) {

    override fun initFromBundle(bundle: Bundle?) {
        // A non-positive account id, meaning no login, leaves profileParams.userId at its previous
        // value.
        SpipeData.instance().userId.let {
            if (it > 0) {
                profileParams.userId = it
            }
        }
        // Falls back to an empty string when there is no bundle or the bundle has no such key.
        profileParams.gdExtJson = bundle?.getString("gd_ext_json") ?: ""
        // The account's profile as last shown, kept across launches for the tab to show until a
        // refresh is due.
        profileParams.userBrow = JsonParser.getInstance().fromJson(
            AppPreferences.getInstance().getString(USER_BROW_KEY + profileParams.userId, null), UserBrow::class.java)
    }

    /**
     * Saves under the same key that initFromBundle reads, e.g. user id 42 gives
     * "tab_mine_user_brow_42"; nothing is written if no profile data has arrived or been restored.
     */
    override fun onStop() {
        profileParams.userBrow?.let {
            AppPreferences.getInstance().putString(USER_BROW_KEY + profileParams.userId, JsonParser.getInstance().toJson(it))
        }
    }

    override fun canShare(): Boolean {
        return SpipeData.instance().isLoggedIn
    }

    override fun openDetail() {
        profileParams.userBrow?.let {
            // The context must be an Activity for this cast.
            ProfileShareHelper.showUserBrowShareDialog(context as Activity, true, isSelfProfile(), it)
        }
    }

    override fun isSelfProfile(): Boolean {
        return true
    }

    /**
     * Re-reads the account id after a login change; it does not reload the cached profile for the
     * new id.
     */
    fun syncUserId() {
        SpipeData.instance().userId.let {
            if (it > 0) {
                profileParams.userId = it
            }
        }
    }

    /**
     * bind account share info with view
     *
     * @param iHandleDepend
     */
    fun queryAccountShare(iHandleDepend: AccountShareProvider2) {
        iHandleDepend.queryData(
            "content://com.ss.android.account.share.provider.tt/account_share",
            context.contentResolver, 1165
        )
    }

    /**
     * open add friend
     */
    fun openAddFriend() {
        MineEventLogger.logAddFriendsClick()
        val urlBuilder = UrlBuilder("sslocal://add_friend")
        urlBuilder.addParam("is_show_hot", "1")
        AdsAppActivity.startAdsAppActivity(context, urlBuilder.build(), null)
    }

    fun resetState() {
        // nothing to do
    }

    companion object {
        private const val USER_BROW_KEY = "tab_mine_user_brow_"
    }
}
