/*
 * Shared base for profile presenters. It fetches a user's profile for profileParams.userId, stores
 * the result in profileParams.userBrow, hands it to the view, and sets up title bar sharing from
 * that data. Subclasses fill profileParams in initFromBundle, which must run before loadUserBrow
 * so the request uses the right id. Subclasses also decide whether the profile is the user's own
 * and whether sharing is allowed. Full loads report through this class's own callback methods,
 * while relation refreshes use a separate callback so the view can tell the two apart.
 */
package com.ss.android.wenda.mine.presenter

import android.content.Context
import android.os.Bundle
import com.bytedance.article.common.utils.StringParseUtils
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.ss.android.article.base.feature.ugc.SSTitleBar
import com.ss.android.article.wenda.utils.ShareInfoContentBuilder
import com.ss.android.common.businessinterface.share.ShareContent
import com.ss.android.common.businessinterface.share.ShareType
import com.ss.android.wenda.api.entity.SimpleApiResponse
import com.ss.android.wenda.api.entity.common.ShareInfo
import com.ss.android.wenda.api.entity.mine.UserBrow
import com.ss.android.wenda.api.network.WendaApiCalls
import com.ss.android.wenda.mine.analytics.MineEventLogger
import com.ss.android.wenda.mine.item.ProfileParams
import com.ss.android.wenda.mine.view.UserBrowView
import com.ss.android.wenda.utils.TitleBarShareHelper

/**
 * A presenter for user browse
 */
abstract class UserBrowPresenter<V : UserBrowView>(context: Context) : AbsMvpPresenter<V>(context), Callback<SimpleApiResponse<UserBrow>> {

    /**
     * profile params
     */
    val profileParams: ProfileParams = ProfileParams()

    /**
     * init from bundle
     */
    abstract fun initFromBundle(bundle: Bundle?)

    fun loadUserBrow() {
        // Passes this presenter as the callback, so the result arrives in onResponse or onFailure
        // below.
        WendaApiCalls.getUserBrowse(profileParams.userId, this)
    }

    fun refreshRelationCount() {
        WendaApiCalls.getUserBrowse(profileParams.userId,
            object : Callback<SimpleApiResponse<UserBrow>> {
                // Also replaces the stored profile data; a null response, body or data does
                // nothing, and the trailing Unit keeps this expression body returning Unit.
                override fun onResponse(call: Call<SimpleApiResponse<UserBrow>>?, response: SsResponse<SimpleApiResponse<UserBrow>>?) = response?.let {
                    response.body()?.let { body ->
                        body.data?.let {
                            profileParams.userBrow = body.data
                            mvpView?.onRelationCountRefreshResponse(it)
                        }
                    }
                } ?: Unit

                // A failed refresh is ignored and the view is not told.
                override fun onFailure(call: Call<SimpleApiResponse<UserBrow>>?, e: Throwable?) {}
            })
    }

    override fun onResponse(call: Call<SimpleApiResponse<UserBrow>>?, response: SsResponse<SimpleApiResponse<UserBrow>>?) {
        // A null response, body or data counts as a failure and reaches the view as
        // onUserBrowFailure with a null throwable.
        response?.body()?.data?.let {
            profileParams.userBrow = it
            mvpView?.onUserBrowResponse(it)
            // Returns from onResponse itself, so the failure call below is skipped.
            return
        }
        onFailure(call, null)
    }

    override fun onFailure(call: Call<SimpleApiResponse<UserBrow>>?, e: Throwable?) {
        mvpView?.onUserBrowFailure(e)
    }

    protected open fun canShare(): Boolean {
        return true
    }

    /**
     * open user detail
     */
    abstract fun openDetail()

    /**
     * check weather is self
     */
    abstract fun isSelfProfile(): Boolean

    /**
     * share user info
     *
     * @param titleBar
     */
    fun shareUser(titleBar: SSTitleBar) {
        if (canShare()) {
            // Nothing is set up when sharing is not allowed or the profile has no share data yet,
            // so call this after a successful load.
            profileParams.userBrow?.shareData?.let {
                // The tracking JSON is parsed, given the profile id, then turned back into a
                // string for the share helper.
                TitleBarShareHelper.setupTitleBarShare(
                    titleBar,
                    MineEventLogger.appendProfileId(
                        StringParseUtils.parseJsonObject(profileParams.gdExtJson),
                        profileParams.userId
                    ).toString(),
                    "user_profile_share",
                    ShareContentFactory(it)
                )
            }
        }
    }

    /**
     * Builds share content on demand for whichever share type the title bar asks for, using the
     * share info captured at setup.
     */
    private class ShareContentFactory(private val shareInfo: ShareInfo) : TitleBarShareHelper.ShareContentProvider {
        override fun getShareContent(type: ShareType?): ShareContent {
            return ShareInfoContentBuilder(type as ShareType.Share, shareInfo).build()
        }
    }

}
