/*
 * Collects endpoint URLs for user, contacts, report, post and mobile passport actions as
 * constants. Each is built once, when the class is initialised, by passing a path to a helper
 * inherited from CommonConstants.
 */
package com.ss.android.account;

import com.ss.android.common.util.CommonConstants;

public class UserApiUrls extends CommonConstants {

	/** 上传通讯录 */
	public static final String contactsCollectUrl = i("/user/contacts/collect/");
	public static final String contactsCollectV2Url = i("/user/contacts/collect/v2/");
	public static final String reportUserUrl = i("/feedback/1/report_user/");
	public static final String essayZonePostUrl = i("/2/essay/zone/ugc/post/");
    public static final String checkNameUrl = i("/2/user/check_name/");
	/**
	 * Built with api rather than i, unlike the paths above.
	 */
	public static final String userPointUrl = api("/2/user/point/");

	/**
	 * The captcha, mobile code, register, login, password and binding paths from here on are all
	 * built with si.
	 */
	public static final String refreshCaptchaUrl = si("/user/refresh_captcha/");
	public static final String sendMobileCodeUrl = si("/passport/mobile/send_code/");
	public static final String mobileRegisterUrl = si("/passport/mobile/register/");

	public static final String mobileLoginUrl = si("/passport/mobile/login/");
	public static final String mobileSmsLoginUrl = si("/passport/mobile/sms_login/");
	public static final String mobileResetPasswordUrl = si("/user/mobile/reset_password/");
	public static final String mobileChangePasswordUrl = si("/user/mobile/change_password/");
	public static final String mobileBindUrl = si("/user/mobile/bind_mobile/v2/");
	public static final String mobileUnbindUrl = si("/user/mobile/unbind_mobile/");
	public static final String mobileChangeUrl = si("/user/mobile/change_mobile/");
}
