/*
 * Base presenter for login screens. It starts password, mobile-code and third-party platform
 * logins, passes their results to subclass hooks, and posts bus events when a login or an account
 * refresh completes. Password and mobile logins go through AccountApiClient, with a SafeCallback
 * kept in loginCallback that releaseCallback cancels on destroy. Platform logins launch
 * AuthorizeActivity and register this presenter as an account-refresh listener on the SpipeData
 * singleton; onAccountRefresh then finishes the screen unless a direct login already did. The
 * platform field remembers the last login route and selects the event tag in reportLoginResult.
 */
package com.ss.android.account.v2.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.SpipeData;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.bus.event.FinishEvent;
import com.ss.android.account.bus.event.LoginStatusEvent;
import com.ss.android.account.bus.event.ModifyProfileEvent;
import com.ss.android.account.helper.RegisterEventLogger;
import com.ss.android.account.helper.SocialLoginHelper;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.account.request.UserInfoThread;
import com.ss.android.account.request.UserInfoThread.UserInfo2;
import com.ss.android.account.v2.request.AccountApiClient;
import com.ss.android.account.v2.request.SafeCallback;
import com.ss.android.account.v2.view.AccountLoginView;
import com.ss.android.messagebus.BusProvider;

public abstract class AccountPresenter<V extends AccountLoginView> extends AbsMvpPresenter<V> implements AccountRefreshListener, SocialLoginHelper.PlatformClickListener {
	protected String source;
	protected String position;
	/**
	 * Last login route. Password and mobile logins clear it to empty, and it is set to the
	 * platform key after authorization is launched; only reportLoginResult and trackLoginEntry
	 * read it.
	 */
	private String platform;
	
	/**
	 * 为 true 时账户刷新成功会发送关闭事件；账号登录成功后置为 false
	 */
	protected boolean refreshOnAccountChange = true;
	
	protected boolean quickLogin = false;
	
	/**
	 * Shared account-state singleton. This presenter adds itself there as a refresh listener, so
	 * it must also remove itself, which onDestroy and a cancelled authorization do.
	 */
	private SpipeData accountManager = SpipeData.getInstance();
	protected AccountApiClient apiClient;
	
	public AccountPresenter(Context context) {
		super(context);
		apiClient = new AccountApiClient(context);
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public void setPosition(String position) {
		this.position = position;
	}
	
	public void setQuickLogin(boolean quickLogin) {
		this.quickLogin = quickLogin;
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Bundle state) {
		String updateMobile = null;
		// A mobile number saved under extra_mobile_num wins; otherwise the last login number is used.
		// Whichever is non-empty is shown.
		if (savedInstanceState != null) {
			updateMobile = savedInstanceState.getString("extra_mobile_num");
		}
		
		if (TextUtils.isEmpty(updateMobile)) {
			// The fallback value comes from getAppName on the AccountCallbackProxy singleton.
			updateMobile = AccountCallbackProxy.getInstance().getAppName();
		}
		
		// The view may already be detached, so every view call in this class is guarded by
		// hasMvpView.
		if (!TextUtils.isEmpty(updateMobile) && hasMvpView()) {
			getMvpView().showMessage(updateMobile);
		}
		
		// Source is restored from the same bundle, so events logged through reportEvent keep the
		// original entry point after recreation.
		if (savedInstanceState != null) {
			setSource(savedInstanceState.getString("extra_source"));
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here means a response that arrives after destruction reaches neither the
		// subclass hooks nor the bus.
		releaseCallback();
		accountManager.removeAccountRefreshListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 100 is the request code used by onPlatformSelected. On cancel, the listener registered
		// there is dropped, so a later refresh does not post FinishEvent for this screen.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_CANCELED) {
				accountManager.removeAccountRefreshListener(this);
			}
		}
	}
	
	public void releaseCallback() {
		if(loginCallback != null) {
			loginCallback.cancel();
			loginCallback = null;
		}
	}
	
	/**
	 * Callback of the most recent password or mobile login; each new login replaces the reference.
	 */
	private SafeCallback<UserInfo2> loginCallback;
	
	protected void performPasswordLogin(String account, String password, String code) {
		final String sLoginAccount = account;
		// An empty platform makes reportLoginResult produce no tag for this login.
		platform = "";
		if (hasMvpView()) getMvpView().showLoading();
		loginCallback = new SafeCallback<UserInfoThread.UserInfo2>() {
			@Override
			public void handleSuccess(UserInfo2 result) {
				onSuccessResult(result);
			}

			public void onSuccessResult(UserInfo2 result) {
				if (hasMvpView()) getMvpView().hideLoading();
				// The subclass hook runs before the shared success handling, which may post
				// FinishEvent or ModifyProfileEvent.
				onLoginSuccess(sLoginAccount, result);
				notifyLoginSuccess(sLoginAccount, result);
			}
			
			@Override
			public void handleError(int errorCode, String errorMessage, Object errorData) {
				if (hasMvpView()) getMvpView().hideLoading();
				onLoginError(sLoginAccount, errorCode, errorMessage, errorData);
			}
		};
		apiClient.loginWithPassword(account, password, code, loginCallback);
	}

	protected void performMobileLogin(final String account, String code, String ticket) {
		final String sLoginAccount = account;
		platform = "";
		if (hasMvpView()) getMvpView().showLoading();
		loginCallback = new SafeCallback<UserInfoThread.UserInfo2>() {
			@Override
			public void handleSuccess(UserInfo2 result) {
				onSuccessResult(result);
			}

			public void onSuccessResult(UserInfo2 result) {
				if (hasMvpView()) getMvpView().hideLoading();
				onLoginSuccess(account, result);
				notifyLoginSuccess(sLoginAccount, result);
			}

			@Override
			public void handleError(int errorCode, String errorMessage, Object errorData) {
				if (hasMvpView()) getMvpView().hideLoading();
				onLoginError(account, errorCode, errorMessage, errorData);
			}
		};

		// The ticket argument is passed in the captcha position of loginWithMobile.
		apiClient.loginWithMobile(account, code, ticket, loginCallback);
	}
	
	private void notifyLoginSuccess(String account, UserInfo2 userInfo) {
	    handleLoginSuccess(account, userInfo);
	    // LoginStatusEvent goes out only after SpipeData has received the user info and the finish
	    // or profile event has been posted.
	    BusProvider.post(new LoginStatusEvent());
	}
	
	private void handleLoginSuccess(String account, UserInfo2 userInfo) {
	    // Once this is false, later successful account refreshes no longer post FinishEvent(false)
	    // through onAccountRefresh. Nothing in this class sets it back to true.
	    refreshOnAccountChange = false;
	    AccountCallbackProxy.getInstance().handleRedirectUrl(account);
	    // The user info is wrapped in a Message with what 1001, aimed at this presenter's handler,
	    // which is the form handleUserInfo takes.
	    SpipeData.getInstance().handleUserInfo(Message.obtain(getHandler(), 1001, userInfo));
        
        // New users are sent to profile setup and the page view is logged, instead of closing the
        // login flow.
        if (userInfo.isNewUser) {
            BusProvider.post(new ModifyProfileEvent());
            reportEvent("profile_settings_show");
        } else {
            BusProvider.post(new FinishEvent(true));
        }
	}
	
	protected void reportLoginResult(boolean success) {
		String tag = "";
		// The tag is chosen from platform and success. For example, "weixin" with success true
		// gives "mobile_login_success_weixin", and with false gives
		// "password_login_success_weixin". An empty or unlisted platform leaves the tag empty, so
		// nothing is logged.
		if ("qzone_sns".equals(platform)) {
			tag = success ? "mobile_login_success_qq" : "password_login_success_qq";
		} else if ("renren_sns".equals(platform)) {
			if (success) {
				tag = "mobile_login_success_renren";
			} else {
				tag = "password_login_success_renren";
			}
		} else if ("qq_weibo".equals(platform)) {
			if (success) {
				tag = "mobile_login_success_qqweibo";
			} else {
				tag = "password_login_success_qqweibo";
			}
		} else if ("sina_weibo".equals(platform)) {
			if (success) {
				tag = "mobile_login_success_sinaweibo";
			} else {
				tag = "password_login_success_sinaweibo";
			}
		} else if ("weixin".equals(platform)) {
			if (success) {
				tag = "mobile_login_success_weixin";
			} else {
				tag = "password_login_success_weixin";
			}
		}else if ("flyme".equals(platform)) {
			if (success) {
				tag = "mobile_login_flyme";
			} else {
				tag = "password_login_flyme";
			}
		}else if ("huawei".equals(platform)) {
			if (success) {
				tag = "mobile_login_huawei";
			} else {
				tag = "password_login_huawei";
			}
		}
		else if ("telecom".equals(platform)) {
			if (success) {
				tag = "mobile_login_click_telecom";
			} else {
				tag = "password_login_click_telecom";
			}
		}
		if (!StringUtils.isEmpty(tag)) {
			reportEvent(tag);
		}
		
		if (quickLogin) {
		}
	}
	
	protected void trackLoginEntry() {
		if ("qzone_sns".equals(platform)) {
		} else if ("sina_weibo".equals(platform)) {
		} else if ("weixin".equals(platform)) {
		}
		if (quickLogin) {
		} 
	}

	@Override
	public void onAccountRefresh(boolean success, int what) {
		// Only a successful refresh while no direct login has completed closes the screen; this
		// path uses FinishEvent(false), whereas a direct login uses true.
		if (success && refreshOnAccountChange) {
			BusProvider.post(new FinishEvent(false));
		}
	}
	
	@Override
	public void onPlatformSelected(String platformKey) {
		// The listener is registered before launching so the refresh that follows authorization is
		// seen; platform is recorded after the launch.
		accountManager.addAccountRefreshListener(this);
		Intent intent = new Intent(getContext(), AuthorizeActivity.class);
		intent.putExtra("platform", platformKey);
		intent.putExtra("position", "auth");
		if (hasMvpView()) getMvpView().startActivityForResult(intent, 100);
		platform = platformKey;
	}

	public void startQuickLogin(String platformKey) {
		// Launched with startActivity, so onActivityResult never sees it and the listener stays
		// registered until onDestroy.
		accountManager.addAccountRefreshListener(this);
		Intent intent = new Intent(getContext(), AuthorizeActivity.class);
		intent.putExtra("platform", platformKey);
		intent.putExtra("position", "quick");
		getContext().startActivity(intent);
		platform = platformKey;
	}
	
	public void reportEvent(String tag) {
		// Every event carries the current source, which stays null if setSource was never called
		// and the bundle had none.
		RegisterEventLogger.logRegisterEvent(getContext(), tag, source);
	}

	/**
	 * Called after hideLoading, with the account the login was started with.
	 */
	protected abstract void onLoginError(final String account,
			int errorCode, String errorMessage, Object errorData);

	protected abstract void onLoginSuccess(final String account,
			final UserInfo2 userInfo);

	public boolean isFragmentShown(FragmentManager fragmentManager,String tag) {
		// A null manager counts as not shown.
		return fragmentManager != null && fragmentManager.findFragmentByTag(tag) != null;
	}
}
