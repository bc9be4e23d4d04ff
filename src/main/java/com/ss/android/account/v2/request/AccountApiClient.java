/*
 * Turns account requests into calls on MobileAccountApi and maps the replies back onto a
 * SafeCallback. Each request method builds a WeakHandler.IHandler that reads message what 10 as
 * success and what 11 with an ErrorResult as failure, stores that handler on the callback through
 * setHandler, checks connectivity, and only then issues the request. Replies whose what or payload
 * type don't match are ignored and never reach the callback. Failure text comes from
 * getErrorMessage, and numbers for code sending and for both logins pass through stripCountryCode
 * first. uploadAvatar does its own HTTP post on a worker thread but reports back through the same
 * message protocol.
 */
package com.ss.android.account.v2.request;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.ss.android.account.R;
import com.ss.android.account.SpipeData;
import com.ss.android.account.activity.mobile.MobileAccountApi;
import com.ss.android.account.request.UserInfoThread.UserInfo2;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

public class AccountApiClient {
	private MobileAccountApi mobileApi;
	/**
	 * Application context, so the client does not hold on to the caller's Activity; it is used for
	 * connectivity checks and error strings.
	 */
	private Context appContext;
	
	public AccountApiClient(Context context) {
		this.appContext = context.getApplicationContext();
		this.mobileApi = new MobileAccountApi(context);
	}

	public void sendMobileCode(String number, String captcha, final int type, final SafeCallback<Void> callback) {
		// Same as sendMobileCodeFull with manual false, which is sent to the API as 0.
		sendMobileCodeFull(number, captcha, type, false, callback);
	}

	public void sendMobileCodeFull(String number, String captcha, final int type, boolean manual, final SafeCallback<Void> callback) {
		WeakHandler.IHandler handler = new WeakHandler.IHandler() {
			@Override
			public void handleMsg(Message msg) {
				// Success here requires the payload to be an ApiErrorInfo; the callback receives
				// null as its result.
				if (msg.what == 10 && msg.obj instanceof MobileAccountApi.ApiErrorInfo) {
					if (callback != null) {
						callback.onSuccess(null);
					}
				} else if (msg.what == 11 && msg.obj instanceof MobileAccountApi.ErrorResult) {
					MobileAccountApi.ErrorResult errorInfo = (MobileAccountApi.ErrorResult) msg.obj;
					if (callback != null) {
						callback.onError(errorInfo.errorCode, getErrorMessage(errorInfo), errorInfo);
					}
				}
			}
		};
		// The handler is set before the network check, because checkNetwork may deliver an error
		// through it at once.
		callback.setHandler(handler);
		// When offline, the callback's onError has already run with code 12 by the time this
		// returns.
		if (!checkNetwork(handler)) return;

		// The reply handler is bound to the main looper, so callback methods run on the UI thread.
		mobileApi.sendMobileCode(new WeakHandler(Looper.getMainLooper(), handler),
				stripCountryCode(number),
				captcha,
				type,
				manual ? 1 : 0);
	}
	public void getAuthUrl(int platformId, final SafeCallback<String> callback) {
		WeakHandler.IHandler handler = new WeakHandler.IHandler() {
			@Override
			public void handleMsg(Message msg) {
				if (msg.what == 10 && msg.obj instanceof MobileAccountApi.SingleValueResult) {
					MobileAccountApi.SingleValueResult singleValueResult = (MobileAccountApi.SingleValueResult)msg.obj;
					if(callback != null) callback.onSuccess(singleValueResult.value);
				} else if (msg.what == 11 && msg.obj instanceof MobileAccountApi.ErrorResult) {
					MobileAccountApi.ErrorResult errorInfo = (MobileAccountApi.ErrorResult) msg.obj;
					if (callback != null) callback.onError(errorInfo.errorCode, getErrorMessage(errorInfo), errorInfo);
				}
			}
		};
		callback.setHandler(handler);
		if(!checkNetwork(handler)) return;

		// Unlike the login calls, no Looper is passed here.
		mobileApi.getAuthUrl(new WeakHandler(handler), platformId);
	}
	public void loginWithPassword(String account, String password, String captcha, final SafeCallback<UserInfo2> callback) {
		WeakHandler.IHandler handler = new WeakHandler.IHandler() {
			@Override
			public void handleMsg(Message msg) {
				if (msg.what == 10 && msg.obj instanceof MobileAccountApi.UserInfoResult) {
					MobileAccountApi.UserInfoResult result = (MobileAccountApi.UserInfoResult) msg.obj;
					if(callback != null) callback.onSuccess(result.userInfo);
				} else if (msg.what == 11 && msg.obj instanceof MobileAccountApi.ErrorResult) {
					MobileAccountApi.ErrorResult errorInfo = (MobileAccountApi.ErrorResult) msg.obj;
					if (callback != null) callback.onError(errorInfo.errorCode, getErrorMessage(errorInfo), errorInfo);
				}
			}
		};
		callback.setHandler(handler);
		if(!checkNetwork(handler)) return;

		mobileApi.loginWithPassword(new WeakHandler(Looper.getMainLooper(), handler),
				stripCountryCode(account),
				password,
				captcha);
	}

	public void loginWithMobile(String number, String code, String captcha, final SafeCallback<UserInfo2> callback) {
		WeakHandler.IHandler handler = new WeakHandler.IHandler() {
			@Override
			public void handleMsg(Message msg) {
				// Mobile login expects a ProfileResult, whereas password login expects a
				// UserInfoResult; both hand userInfo to the callback.
				if (msg.what == 10 && msg.obj instanceof MobileAccountApi.ProfileResult) {
					MobileAccountApi.ProfileResult result = (MobileAccountApi.ProfileResult) msg.obj;
					if(callback != null) callback.onSuccess(result.userInfo);
				} else if (msg.what == 11 && msg.obj instanceof MobileAccountApi.ErrorResult) {
					MobileAccountApi.ErrorResult errorInfo = (MobileAccountApi.ErrorResult) msg.obj;
					if (callback != null) callback.onError(errorInfo.errorCode, getErrorMessage(errorInfo), errorInfo);
				}
			}
		};
		callback.setHandler(handler);
		if(!checkNetwork(handler)) return;

		mobileApi.loginWithMobile(new WeakHandler(Looper.getMainLooper(), handler),
				stripCountryCode(number),
				code,
				captcha);
	}
	
	public void signUpByMobile(String number, String code, String password, String captcha, final SafeCallback<UserInfo2> callback) {
		WeakHandler.IHandler handler = new WeakHandler.IHandler() {
			@Override
			public void handleMsg(Message msg) {
				if (msg.what == 10 && msg.obj instanceof MobileAccountApi.ApiResult) {
					MobileAccountApi.ApiResult apiResult = (MobileAccountApi.ApiResult) msg.obj;
					if(callback != null) callback.onSuccess(apiResult.userInfo);
				} else if (msg.what == 11 && msg.obj instanceof MobileAccountApi.ErrorResult) {
					MobileAccountApi.ErrorResult errorInfo = (MobileAccountApi.ErrorResult) msg.obj;
					if (callback != null) callback.onError(errorInfo.errorCode, getErrorMessage(errorInfo), errorInfo);
				}
			}
		};
		callback.setHandler(handler);
		if(!checkNetwork(handler)) return;

		// The number is sent as given, without stripCountryCode.
		mobileApi.signUpByMobile(new WeakHandler(Looper.getMainLooper(), handler),
				number,
				code,
				password,
				captcha);
	}

	public void changePassword(String number, String code, String password, String captcha,boolean isSkip,  final SafeCallback<Void> callback) {
		WeakHandler.IHandler handler = new WeakHandler.IHandler() {
			@Override
			public void handleMsg(Message msg) {
				if (msg.what == 10 && msg.obj instanceof MobileAccountApi.EmptyResult) {
					if(callback != null) callback.onSuccess(null);
				} else if (msg.what == 11 && msg.obj instanceof MobileAccountApi.ErrorResult) {
					MobileAccountApi.ErrorResult errorInfo = (MobileAccountApi.ErrorResult) msg.obj;
					if (callback != null) callback.onError(errorInfo.errorCode, getErrorMessage(errorInfo), errorInfo);
				}
			}
		};
		callback.setHandler(handler);
		if(!checkNetwork(handler)) return;

		// isSkip is sent as 1 or 0.
		mobileApi.changePassword(new WeakHandler(handler),
				number,
				code,
				password,
				captcha,
				isSkip ? 1 : 0);
	}

	public void getCaptchaImage(String number, final SafeCallback<String> callback) {
		WeakHandler.IHandler handler = new WeakHandler.IHandler() {
			@Override
			public void handleMsg(Message msg) {
				if (msg.what == 10 && msg.obj instanceof MobileAccountApi.StringResult) {
					MobileAccountApi.StringResult stringResult = (MobileAccountApi.StringResult) msg.obj;
					if(callback != null) callback.onSuccess(stringResult.value);
				} else if (msg.what == 11 && msg.obj instanceof MobileAccountApi.ErrorResult) {
					MobileAccountApi.ErrorResult errorInfo = (MobileAccountApi.ErrorResult) msg.obj;
					if (callback != null) callback.onError(errorInfo.errorCode, getErrorMessage(errorInfo), errorInfo);
				}
			}
		};
		callback.setHandler(handler);
		if(!checkNetwork(handler)) return;

		mobileApi.getCaptchaImage(new WeakHandler(handler),
				number,
				24);
	}
	
	public void uploadAvatar(final String path, final SafeCallback<String>	callback) {
		WeakHandler.IHandler messageHandler = new WeakHandler.IHandler() {
			@Override
			public void handleMsg(Message msg) {
				// Any what-10 message counts as success, and its obj is cast to String, which is
				// what the upload thread below sends.
				if (msg.what == 10) {
					if(callback != null) callback.onSuccess((String)msg.obj);
				} else if (msg.what == 11 && msg.obj instanceof MobileAccountApi.ErrorResult) {
					MobileAccountApi.ErrorResult errorInfo = (MobileAccountApi.ErrorResult) msg.obj;
					if (callback != null) callback.onError(errorInfo.errorCode, getErrorMessage(errorInfo), errorInfo);
				}
			}
		};
		callback.setHandler(messageHandler);
		if(!checkNetwork(messageHandler)) return;
		
		final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), messageHandler);
		
		// Runs off the caller's thread; results come back through handler, which is bound to the
		// main looper.
		new ThreadPlus() {
			@Override
			public void run() {
				try {
					String response = NetworkUtils.postFile(4 * 1024 * 1024, SpipeData.UPLOAD_PHOTO_URL, "photo", path);
					if(!StringUtils.isEmpty(response)) {
						JSONObject resObj = new JSONObject(response);
						// Only a JSON body whose message is "success" counts, and the avatar URL
						// is read from data.avatar_url.
						if ("success".equals(resObj.optString("message"))) {
							JSONObject data = resObj.optJSONObject("data");
							String avatarUrl = data.optString("avatar_url");
							handler.sendMessage(handler.obtainMessage(10, avatarUrl));
							return;
						}
					}
				} catch(Throwable t) {
					// Any throwable, including a JSON parse error or a missing data object, is
					// logged and falls through to the failure report.
					Logger.d("upload error", t.toString());
				}
				
				// Reached for an empty response, a non-success message or an exception; it reports
				// code 1024 with the upload-failed string.
				MobileAccountApi.ErrorResult errorInfo =  new MobileAccountApi.ErrorResult(0) {};
				errorInfo.errorCode = 1024;
				errorInfo.errorMessage = appContext.getString(R.string.account_upload_avatar_fail);
				handler.sendMessage(handler.obtainMessage(11, errorInfo));
			}
		}.start();
	}

	/**
	 * The offline error is delivered by calling handleMsg directly rather than posting, so the
	 * callback runs on the caller's thread before the request method returns.
	 */
	private boolean checkNetwork(WeakHandler.IHandler handler) {
		if(!NetworkUtils.isNetworkAvailable(appContext)) {
			if(handler != null) {
				MobileAccountApi.ErrorResult errorInfo = new MobileAccountApi.ErrorResult(0) {};
				errorInfo.errorCode = 12;
				errorInfo.errorMessage = appContext.getString(R.string.error_no_network);
				Message msg = Message.obtain();
				msg.what = 11;
				msg.obj = errorInfo;
				handler.handleMsg(msg);
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Falls back in order: errorMessage, then errorTip, then a string chosen by code. For example,
	 * with an empty message and tip, code 21 gives the SSL error string, code 12 the no-network
	 * string, and any other code the unknown-error string.
	 */
	private String getErrorMessage(MobileAccountApi.ErrorResult errorInfo) {
		String message = errorInfo.errorMessage;
		if (TextUtils.isEmpty(message)) {
			if (!TextUtils.isEmpty(errorInfo.errorTip)) {
				message = errorInfo.errorTip;
			} else if (errorInfo.errorCode == 12) {
				message = appContext.getString(R.string.error_no_network);
			} else if (errorInfo.errorCode == 21) {
				message = appContext.getString(R.string.error_ssl);
			} else {
				message = appContext.getString(R.string.error_unknown);
			}
		}
		return message;
	}

	private String stripCountryCode(String input) {
		if(TextUtils.isEmpty(input)) {
			return input;
		}

		// Removes one leading "+86" or "86", so "+8613800000000" and "8613800000000" both become
		// "13800000000". Null or empty input is returned unchanged.
		return input.replaceFirst("^((\\+86)|(86))", "");
	}

	/**
	 * True for exactly 1101, 1102 and 1103, and false for every other code.
	 */
	public static boolean isAccountLockedCode(int errorCode) {
		return errorCode == 1101
				|| errorCode == 1102
				|| errorCode == 1103;
	}
}
