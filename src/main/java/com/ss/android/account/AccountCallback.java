/*
 * Declares the hooks that account code asks its host for: error codes, dialogs, login and settings
 * intents, URI handling, session tokens, web view loading, SSL errors and the app name.
 * AccountCallbackProxy implements it and forwards each call to whichever implementation has been
 * registered.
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

/**
 * Without a registered implementation, the proxy answers null for objects, false for booleans and
 * 0 for the error code, and does nothing for void methods.
 */
public interface AccountCallback {
    public int getAccountErrorCode(Context context, Throwable throwable);
    public void onAuthResult(boolean hasGoldInfo, int statusCode);
    public AlertDialog.Builder createDialogBuilder(Context context);
    public ProgressDialog createProgressDialog(Context context);
    public Intent getLoginIntent(Context context, boolean fromSms);
    public Intent getAccountSettingsIntent(final Context context);
    public boolean isAuthEnabled();
    public void startLoginActivity(Activity activity, Fragment fragment, int resultId);
    public void startLoginActivityWithParams(Activity activity, Fragment fragment, int resultId, String platform, String params);
    public String resolveUri(Context activity, Uri uri);
    public Uri getUriForPath(Context activity, String picUrl);
    public String getSessionToken();
    public void loadUrlInWebView(String url, WebView webView);
    public boolean shouldShowAgreement();
    public void handleRedirectUrl(String defaultRedirect);
    public void onSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);
    public String getAppName();
}
