/*
 * Login strip shown at the top of the mine tab, with buttons for several sign-in platforms. Once
 * inflated from XML, it finds its child views and shows or hides each platform button by whether
 * that platform is enabled or installed. It then attaches one click handler to all of them. A
 * click logs an event tagged with the tracking JSON from setProfileParams and opens the account
 * service's login screen for the matching platform key. bindShareInfo later switches between the
 * toutiao and Weibo buttons depending on whether a shared account was found.
 */
package com.ss.android.wenda.mine.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bytedance.article.common.util.isNotEmpty
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager
import com.ss.android.account.AccountEventLogger
import com.ss.android.account.bus.event.ShareEvent
import com.ss.android.account.helper.SocialLoginHelper
import com.ss.android.account.helper.ThrottledClickListener
import com.ss.android.account.v2.AccountService
import com.ss.android.wenda.R
import com.ss.android.wenda.mine.analytics.MineEventLogger
import com.ss.android.wenda.mine.item.ProfileParams

/**
 * 顶部登录布局
 */
class UserLoginTopLayout : LinearLayout {

    /**
     * Stays empty until setProfileParams runs, so clicks before that carry an empty tracking
     * string.
     */
    private var gdExtJson: String? = ""

    private lateinit var mTTLoginImg: ImageView
    private lateinit var mMobileLoginImg: ImageView
    private lateinit var mWeiXinLoginImg: ImageView
    private lateinit var mQQLoginImg: ImageView
    private lateinit var mWeiboLoginImg: ImageView
    private lateinit var mLoginMoreView: View

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The child views are looked up only here, so the lateinit fields, and therefore
     * bindShareInfo, can be used only after inflation finishes.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        findViews()
        updateLoginButtons()
        bindClickListeners()
    }

    fun setProfileParams(profileParams: ProfileParams) {
        gdExtJson = profileParams.gdExtJson
    }

    private fun findViews() {
        mTTLoginImg = findViewById(R.id.img_tt_btn)
        mMobileLoginImg = findViewById(R.id.img_mobile_btn)
        mWeiXinLoginImg = findViewById(R.id.img_weixin_btn)
        mQQLoginImg = findViewById(R.id.img_qq_btn)
        mWeiboLoginImg = findViewById(R.id.img_weibo_btn)
        mLoginMoreView = findViewById(R.id.ll_login_more)
    }

    private fun updateLoginButtons() {
        // WeChat must be enabled and also have its app installed, while QQ and Weibo only check
        // the disabled switch; the toutiao and mobile buttons keep the visibility set in the
        // layout.
        mWeiXinLoginImg.visibility = if (!SocialLoginHelper.isWeixinDisabled() && SocialLoginHelper.isWeixinInstalled(context)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        mQQLoginImg.visibility = if (SocialLoginHelper.isQzoneDisabled()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        mWeiboLoginImg.visibility = if (SocialLoginHelper.isSinaWeiboDisabled()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun bindClickListeners() {
        val listener = object : ThrottledClickListener() {

            override fun onThrottledClick(v: View) {

                v.id.let {
                    if (it == R.id.img_mobile_btn || it == R.id.ll_login_more
                            || it == R.id.img_tt_btn) {

                        // The "more" entry also opens toutiao login, but it logs its own event
                        // instead of an auth login click.
                        var platform = "toutiao"
                        if (it == R.id.ll_login_more) {
                            MineEventLogger.logLoginClickMore()
                        } else if (it == R.id.img_mobile_btn) {
                            platform = "mobile"
                            AccountEventLogger.logAuthLoginClick(gdExtJson, "mobile", "mine", "my_tab")
                        } else if (it == R.id.img_tt_btn) {
                            AccountEventLogger.logAuthLoginClick(gdExtJson, "toutiao", "mine", "my_tab")
                        }

                        startLoginActivity(platform)

                    } else if (it == R.id.img_weixin_btn) {
                        // 微信登录
                        AccountEventLogger.logAuthLoginClick(gdExtJson, "weixin", "mine", "my_tab")
                        startLoginActivity("weixin")
                    } else if (it == R.id.img_qq_btn) {
                        // QQ登录
                        AccountEventLogger.logAuthLoginClick(gdExtJson, "qq", "mine", "my_tab")
                        // The logged name and the platform key differ here: "qq" is logged while
                        // "qzone_sns" goes to the login screen, as with "weibo" and "sina_weibo"
                        // below.
                        startLoginActivity("qzone_sns")
                    } else if (it == R.id.img_weibo_btn) {
                        // 微博登录
                        AccountEventLogger.logAuthLoginClick(gdExtJson, "weibo", "mine", "my_tab")
                        startLoginActivity("sina_weibo")
                    }
                }
            }
        }

        mTTLoginImg.setOnClickListener(listener)
        mMobileLoginImg.setOnClickListener(listener)
        mWeiXinLoginImg.setOnClickListener(listener)
        mQQLoginImg.setOnClickListener(listener)
        mWeiboLoginImg.setOnClickListener(listener)
        mLoginMoreView.setOnClickListener(listener)
    }

    private fun startLoginActivity(platform: String) {
        val intent = ServiceManager.getService(AccountService::class.java).createLoginIntent(context, platform)
        // Mobile login gets source and method extras, and every other platform gets a position
        // extra; all of them get the tracking JSON.
        if (platform == "mobile") {
            intent.putExtra("extra_source", "my_tab")
            intent.putExtra("extra_login_method", "mobile")
        } else {
            intent.putExtra("position", "mine")
        }
        intent.putExtra("gd_ext_json", gdExtJson)
        context.startActivity(intent)
    }

    fun bindShareInfo(event: ShareEvent?) {
        val id = event?.shareInfo?.id
        // A shared account id shows the toutiao button and hides Weibo; otherwise toutiao is
        // hidden and Weibo again follows its disabled switch, as in updateLoginButtons.
        if (id.isNotEmpty()) {
            mTTLoginImg.visibility = View.VISIBLE
            mWeiboLoginImg.visibility = View.GONE
        } else {
            mTTLoginImg.visibility = View.GONE
            mWeiboLoginImg.visibility = if (SocialLoginHelper.isSinaWeiboDisabled()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }
}
