/*
 * Forwards every AccountCallback call to one registered implementation, held by a single shared
 * proxy instance. Callers get the proxy through getInstance, and the host installs its
 * implementation with setCallback. Until then, each method returns a neutral default instead of
 * failing. The delegate is read on every call, so replacing it takes effect for all later calls,
 * and setting null brings the defaults back.
 */
package com.ss.android.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v4.app.Fragment;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ss.android.common.dialog.AlertDialog;

public class AccountCallbackProxy implements AccountCallback {

    /**
     * Null until setCallback is called; every method checks it on each call rather than caching
     * it.
     */
    private AccountCallback callback;

    public static AccountCallbackProxy getInstance() {
        return instance;
    }

    /**
     * Created when the class is initialised, so getInstance never returns null even though this
     * field is declared below it.
     */
    private static AccountCallbackProxy instance = new AccountCallbackProxy();

    /**
     * Replaces any earlier delegate; passing null switches the proxy back to its default answers.
     */
    public void setCallback(AccountCallback cb) {
        this.callback = cb;
    }

    @Override
    public int getAccountErrorCode(Context context, Throwable throwable) {
        if (callback != null) {
            return callback.getAccountErrorCode(context, throwable);
        }

        // 0 is the error code reported when no host is registered.
        return 0;
    }

    @Override
    public void onAuthResult(boolean hasGoldInfo, int statusCode) {
        if (callback != null) {
            callback.onAuthResult(hasGoldInfo, statusCode);
        }
    }

    @Override
    public AlertDialog.Builder createDialogBuilder(Context context) {
        if (callback != null) {
            return callback.createDialogBuilder(context);
        }

        // Without a host, callers get null here and must cope with a missing builder.
        return null;
    }

    @Override
    public Intent getLoginIntent(Context context, boolean fromSms) {
        if (callback != null) {
            return callback.getLoginIntent(context, fromSms);
        }

        return null;
    }

    @Override
    public boolean isAuthEnabled() {
        if (callback != null) {
            return callback.isAuthEnabled();
        }

        // Without a host, auth is reported as disabled.
        return false;
    }

    @Override
    public void startLoginActivity(Activity activity, Fragment fragment, int requestCode) {
        // Without a host, the login request is dropped, so no activity result for requestCode will
        // come back.
        if (callback != null) {
            callback.startLoginActivity(activity, fragment, requestCode);
        }
    }

    @Override
    public void startLoginActivityWithParams(Activity activity, Fragment fragment, int requestCode, String platform, String params) {
        if (callback != null) {
            callback.startLoginActivityWithParams(activity, fragment, requestCode, platform, params);
        }
    }

    @Override
    public String resolveUri(Context activity, Uri uri) {
        if(callback != null){
            return callback.resolveUri(activity, uri);
        }
        return null;
    }

    @Override
    public Uri getUriForPath(Context activity, String picUrl) {
        if(callback != null){
            return callback.getUriForPath(activity, picUrl);
        }
        return null;
    }

    @Override
    public String getSessionToken(){
        if(callback != null){
            return callback.getSessionToken();
        }
        return null;
    }

    @Override
    public void loadUrlInWebView(String url, WebView webView) {
        if(callback != null){
            callback.loadUrlInWebView(url, webView);
        }
    }

    @Override
    public boolean shouldShowAgreement() {
        if (callback != null) {
            return callback.shouldShowAgreement();
        }
        // Defaults to not showing the agreement when no host is set.
        return false;
    }

    @Override
    public ProgressDialog createProgressDialog(Context context) {
        if (callback != null) {
            return callback.createProgressDialog(context);
        }
        return null;
    }

    @Override
    public Intent getAccountSettingsIntent(final Context context) {
        if(callback != null){
            return callback.getAccountSettingsIntent(context);
        }
        return null;
    }

    @Override
    public void handleRedirectUrl(String url) {
        if(callback != null){
            callback.handleRedirectUrl(url);
        }
    }

    @Override
    public void onSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // With no host, the SslErrorHandler is neither proceeded nor cancelled here.
        if(callback != null){
            callback.onSslError(webView, sslErrorHandler, sslError);
        }
    }

    @Override
    public String getAppName() {
        if(callback != null){
            return callback.getAppName();
        }
        return null;
    }

}
