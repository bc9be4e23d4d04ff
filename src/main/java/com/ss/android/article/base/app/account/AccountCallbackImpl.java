package com.ss.android.article.base.app.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.bytedance.article.common.utils.PhotoPickerUtils;
import com.ss.android.account.AccountCallback;
import com.ss.android.account.model.SessionToken;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.LoadUrlUtils;
import com.ss.android.common.util.NetUtils;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.MediaAppUtil;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.feedback.FeedbackActivity;
import com.ss.android.theme.ThemeConfig;

/**
 * The app's answers to the account module's hooks, handed on to what the app already has.
 */
public class AccountCallbackImpl implements AccountCallback {
    private Context context;

    public AccountCallbackImpl(Context appContext) {
        this.context = appContext.getApplicationContext();
    }

    @Override
    public int getAccountErrorCode(Context context, Throwable throwable) {
        return NetUtils.checkApiException(context, throwable);
    }

    @Override
    public void onAuthResult(boolean hasGoldInfo, int statusCode) {
        AppData.getInstance().onAccountRefresh(hasGoldInfo, statusCode);
    }

    @Override
    public AlertDialog.Builder createDialogBuilder(Context context) {
        return ThemeConfig.getThemedAlertDlgBuilder(context);
    }

    @Override
    public ProgressDialog createProgressDialog(Context context) {
        return ThemeConfig.getThemedProgressDialog(context);
    }

    /**
     * The help page offered beside a duplicate-login tip: the feedback screen.
     */
    @Override
    public Intent getLoginIntent(Context context, boolean fromSms) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("key_appkey", AppData.getInstance().getAppContext().getFeedbackAppKey());
        return intent;
    }

    /**
     * The in-app browser; callers set the page as the intent's data.
     */
    @Override
    public Intent getAccountSettingsIntent(final Context context) {
        return new Intent(context, BrowserActivity.class);
    }

    /**
     * Whether the night theme is on.
     */
    @Override
    public boolean isAuthEnabled() {
        return ThemeConfig.isNightModeToggled();
    }

    /**
     * Picks a photo from the gallery; the result comes back under resultId.
     */
    @Override
    public void startLoginActivity(Activity activity, Fragment fragment, int resultId) {
        PhotoPickerUtils.pickImageFromGallery(activity, fragment, resultId);
    }

    /**
     * Takes a photo with the camera into the file named by directory and name.
     */
    @Override
    public void startLoginActivityWithParams(Activity activity, Fragment fragment, int resultId, String platform, String params) {
        PhotoPickerUtils.captureImage(activity, fragment, resultId, platform, params);
    }

    /**
     * The file path behind a picked image, or null when none is found.
     */
    @Override
    public String resolveUri(Context activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public Uri getUriForPath(Context activity, String picUrl) {
        return MediaAppUtil.convertPathToUri(activity, picUrl);
    }

    /**
     * The app's sdk id, which ArticleApplication puts in SessionToken at start.
     */
    @Override
    public String getSessionToken() {
        return SessionToken.getToken();
    }

    @Override
    public void loadUrlInWebView(String url, WebView webView) {
        LoadUrlUtils.loadWebViewUrl(url, webView);
    }

    @Override
    public boolean shouldShowAgreement() {
        return !BaseAppData.isAgreementAccepted(context);
    }

    /**
     * Remembers the mobile number the user last signed in with.
     */
    @Override
    public void handleRedirectUrl(String defaultRedirect) {
        AppData.getInstance().setLastLoginMobile(defaultRedirect);
    }

    @Override
    public void onSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        sslErrorHandler.cancel();
    }

    /**
     * The mobile number last signed in with, to fill the number field.
     */
    @Override
    public String getAppName() {
        return AppData.getInstance().getLastLoginMobile();
    }
}
