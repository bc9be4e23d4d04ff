package com.ss.android.account.activity.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.ss.android.account.R;
import com.ss.android.account.UserApiUrls;
import com.ss.android.account.request.UserInfoThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.http.legacy.message.HttpHeaderItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the mobile-number account endpoints (send code, login, register, reset and change
 * password, bind, unbind and change number, captcha). Each call runs on its own thread and answers
 * the handler with what 10 on success or 11 on failure; obj is the call's result object, which on
 * failure carries the error code, message and, when the server asks for one, the captcha image.
 */
public class MobileAccountApi {
    private static final String TAG = "MobileAccountApi";

    private final Context context;

    public MobileAccountApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The reply of any call. scenario (also captchaScenario and captchaType) is the captcha scene of
     * the request; captcha (also captchaData and captchaUrl) is the captcha image the server sent,
     * base64.
     */
    public static abstract class ErrorResult {
        public int scenario;
        public int captchaScenario;
        public int captchaType;
        public int errorCode;
        public String errorMessage;
        public String errorTip;
        public String captcha;
        public String captchaData;
        public String captchaUrl;

        public ErrorResult(int scenario) {
            this.scenario = scenario;
            this.captchaScenario = scenario;
            this.captchaType = scenario;
        }

        public boolean needsCaptcha() {
            return !TextUtils.isEmpty(captcha);
        }

        void extractError(JSONObject data) {
            if (data == null) {
                return;
            }
            errorCode = data.optInt("error_code", errorCode);
            errorMessage = data.optString("description", errorMessage);
            errorTip = data.optString("alert_text", errorTip);
            captcha = data.optString("captcha", captcha);
            captchaData = captcha;
            captchaUrl = captcha;
        }

        void extractData(JSONObject data) throws Exception {
        }
    }

    /**
     * Reply of a send-code request: the number the code went to and the seconds before another may
     * be sent. errorData is that number, handed to the next screen.
     */
    public static class ApiErrorInfo extends ErrorResult {
        public String mobile;
        public int retryInterval;
        public String errorData;
        public String message;

        public ApiErrorInfo(String mobile, int scenario) {
            super(scenario);
            this.mobile = mobile;
            this.errorData = mobile;
        }

        @Override
        void extractError(JSONObject data) {
            super.extractError(data);
            message = errorMessage;
        }

        @Override
        void extractData(JSONObject data) {
            mobile = data.optString("mobile", mobile);
            errorData = mobile;
            retryInterval = data.optInt("retry_time", 60);
        }
    }

    /**
     * Reply of a captcha refresh: value is the new captcha image.
     */
    public static class SingleValueResult extends ErrorResult {
        public String value;

        public SingleValueResult(int scenario) {
            super(scenario);
        }

        @Override
        void extractData(JSONObject data) {
            value = data.optString("captcha");
        }
    }

    /**
     * Reply of a name check: value is the name the server offers.
     */
    public static class StringResult extends ErrorResult {
        public String value;

        public StringResult(int scenario) {
            super(scenario);
        }

        @Override
        void extractData(JSONObject data) {
            value = data.optString("name");
        }
    }

    public static class EmptyResult extends ErrorResult {
        public EmptyResult(int scenario) {
            super(scenario);
        }
    }

    public static class ChangePasswordResult extends ErrorResult {
        public ChangePasswordResult(int scenario) {
            super(scenario);
        }
    }

    public static class ChangeMobileResult extends ErrorResult {
        public ChangeMobileResult(int scenario) {
            super(scenario);
        }
    }

    /**
     * A reply carrying the signed-in user.
     */
    public static class UserInfoResult extends ErrorResult {
        public UserInfoThread.UserInfo2 userInfo;

        public UserInfoResult(int scenario) {
            super(scenario);
        }

        @Override
        void extractData(JSONObject data) throws Exception {
            userInfo = UserInfoThread.parseUserInfo(data);
        }
    }

    public static class ApiResult extends UserInfoResult {
        public ApiResult(int scenario) {
            super(scenario);
        }
    }

    public static class RegisterResult extends UserInfoResult {
        public RegisterResult(int scenario) {
            super(scenario);
        }
    }

    /**
     * Reply of a login: the user, the url to open after it, and the password used, so the login can
     * be sent again with a captcha.
     */
    public static class ProfileResult extends UserInfoResult {
        public String redirectUrl;
        public final String password;

        public ProfileResult(String password, int scenario) {
            super(scenario);
            this.password = password;
        }

        @Override
        void extractData(JSONObject data) throws Exception {
            super.extractData(data);
            redirectUrl = data.optString("redirect_url");
        }
    }

    public void sendCode(Handler handler, String mobile, String captcha, int scenario) {
        List<HttpHeaderItem> params = params("mobile", mobile, "captcha", captcha,
                "type", String.valueOf(scenario));
        send(handler, UserApiUrls.sendMobileCodeUrl, params, new ApiErrorInfo(mobile, scenario));
    }

    public void sendMobileCode(Handler handler, String mobile, String captcha, int scenario, int manual) {
        List<HttpHeaderItem> params = params("mobile", mobile, "captcha", captcha,
                "type", String.valueOf(scenario), "manual", String.valueOf(manual));
        send(handler, UserApiUrls.sendMobileCodeUrl, params, new ApiErrorInfo(mobile, scenario));
    }

    public void sendChangeMobileCode(Handler handler, String mobile, String oldMobile, String captcha,
            int scenario) {
        List<HttpHeaderItem> params = params("mobile", mobile, "old_mobile", oldMobile,
                "captcha", captcha, "type", String.valueOf(scenario));
        send(handler, UserApiUrls.sendMobileCodeUrl, params, new ApiErrorInfo(mobile, scenario));
    }

    public void refreshCaptcha(Handler handler, int scenario) {
        send(handler, UserApiUrls.refreshCaptchaUrl, params("type", String.valueOf(scenario)),
                new SingleValueResult(scenario));
    }

    public void getAuthUrl(Handler handler, int scenario) {
        refreshCaptcha(handler, scenario);
    }

    public void getCaptchaImage(Handler handler, String name, int scenario) {
        send(handler, UserApiUrls.checkNameUrl, params("name", name, "type", String.valueOf(scenario)),
                new StringResult(scenario));
    }

    public void login(Handler handler, String mobile, String password, String captcha) {
        send(handler, UserApiUrls.mobileLoginUrl,
                params("mobile", mobile, "password", password, "captcha", captcha),
                new ProfileResult(password, 0));
    }

    /**
     * The SMS-code login of the login screen (MobileSmsPresenter hands its code in here): a number
     * and the code sent to it log in, creating the account when the number has none.
     */
    public void loginWithPassword(Handler handler, String mobile, String code, String captcha) {
        send(handler, UserApiUrls.mobileSmsLoginUrl,
                params("mobile", mobile, "code", code, "captcha", captcha),
                new UserInfoResult(0));
    }

    /**
     * The number-and-password login of the login screen; the reply keeps the password so that a
     * captcha round can send it again.
     */
    public void loginWithMobile(Handler handler, String mobile, String password, String captcha) {
        send(handler, UserApiUrls.mobileLoginUrl,
                params("mobile", mobile, "password", password, "captcha", captcha),
                new ProfileResult(password, 0));
    }

    public void register(Handler handler, String mobile, String code, String password, String captcha) {
        send(handler, UserApiUrls.mobileRegisterUrl,
                params("mobile", mobile, "code", code, "password", password, "captcha", captcha),
                new RegisterResult(0));
    }

    /**
     * The last step of finding a password (MobileAuthPresenter): the code sent to the number and a
     * new password set the password and log in.
     */
    public void signUpByMobile(Handler handler, String mobile, String code, String password,
            String captcha) {
        send(handler, UserApiUrls.mobileResetPasswordUrl,
                params("mobile", mobile, "code", code, "password", password, "captcha", captcha),
                new ApiResult(0));
    }

    public void resetPassword(Handler handler, String mobile, String code, String password,
            String captcha) {
        send(handler, UserApiUrls.mobileResetPasswordUrl,
                params("mobile", mobile, "code", code, "password", password, "captcha", captcha),
                new ApiResult(0));
    }

    public void changePassword(Handler handler, String code, String password, String captcha) {
        send(handler, UserApiUrls.mobileChangePasswordUrl,
                params("code", code, "password", password, "captcha", captcha),
                new ChangePasswordResult(0));
    }

    // the bind-mobile dialog's last step (AccountApiClient.changePassword): binds the number with its code and password
    public void changePassword(Handler handler, String mobile, String code, String password,
            String captcha, int skip) {
        send(handler, UserApiUrls.mobileBindUrl,
                params("mobile", mobile, "code", code, "password", password, "captcha", captcha,
                        "skip", String.valueOf(skip)),
                new EmptyResult(0));
    }

    public void bindMobile(Handler handler, String mobile, String code, String password, String captcha) {
        send(handler, UserApiUrls.mobileBindUrl,
                params("mobile", mobile, "code", code, "password", password, "captcha", captcha),
                new EmptyResult(0));
    }

    public void unbindMobile(Handler handler) {
        send(handler, UserApiUrls.mobileUnbindUrl, params(), new EmptyResult(0));
    }

    public void verifyChangeMobile(Handler handler, String mobile, String code, String ticket) {
        send(handler, UserApiUrls.mobileChangeUrl,
                params("mobile", mobile, "code", code, "ticket", ticket),
                new ChangeMobileResult(0));
    }

    /**
     * Shows the error's message, else its tip, else a general failure text.
     */
    public void showResultError(Activity activity, ErrorResult result) {
        if (activity == null || activity.isFinishing() || result == null) {
            return;
        }
        String message = result.errorMessage;
        if (TextUtils.isEmpty(message)) {
            message = result.errorTip;
        }
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(R.string.ss_error_unknown);
        }
        ToastUtils.showToast(activity, message);
    }

    /**
     * Pairs of name and value; pairs with an empty value are left out.
     */
    private static List<HttpHeaderItem> params(String... namesAndValues) {
        List<HttpHeaderItem> params = new ArrayList<>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (!TextUtils.isEmpty(namesAndValues[i + 1])) {
                params.add(new HttpHeaderItem(namesAndValues[i], namesAndValues[i + 1]));
            }
        }
        return params;
    }

    private void send(final Handler handler, final String url, final List<HttpHeaderItem> params,
            final ErrorResult result) {
        new ThreadPlus() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    String response = NetworkUtils.executePost(-1, url, params);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject json = new JSONObject(response);
                        JSONObject data = json.optJSONObject("data");
                        if ("success".equals(json.optString("message"))) {
                            result.extractData(data != null ? data : new JSONObject());
                            success = true;
                        } else {
                            result.extractError(data);
                        }
                    }
                } catch (Throwable t) {
                    Logger.w(TAG, "request failed: " + url + " " + t);
                }
                if (!success && TextUtils.isEmpty(result.errorMessage) && result.errorCode == 0) {
                    result.errorCode = NetworkUtils.isNetworkAvailable(context) ? 0 : 12;
                }
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, success ? 10 : 11, result));
                }
            }
        }.start();
    }
}
