/*
 * Decides how a WebView reacts to a certificate error. Each error is first logged as an
 * sslErrorInfo monitor event; then a policy read from BaseAppData chooses between cancelling the
 * load and showing a dialog whose buttons proceed or cancel through the SslErrorHandler. The inner
 * SslErrorProcessor reads its host list when the helper is constructed, from the special_hosts
 * setting or else a built-in list, and answers whether a URL's host falls under it. An exception
 * while choosing or building the dialog cancels the load.
 */
package com.ss.android.newmedia.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.R;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.newmedia.BaseAppData;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SslErrorHelper {
    /**
     * Policy values compared with BaseAppData.getSslErrorHandle(): 2 offers the dialog for every
     * host, 1 only for hosts matched by isSpecialHost, and 0 or any other value cancels at once.
     */
    private static final int SSL_ERROR_IGNORE_ALL = 2;
    private static final int SSL_ERROR_IGNORE_INTERNAL = 1;
    private static final int SSL_ERROR_NOT_IGNORE = 0;
    private static final String TAG = "SslErrorHelper";
    private static volatile SslErrorHelper sInstance;
    /**
     * Built together with the helper, so the host list is loaded once per instance and later
     * changes to the setting do not reach it.
     */
    private SslErrorProcessor mSslErrorProcessor = new SslErrorProcessor();

    private class SslErrorProcessor {
        private final String[] defaultHosts;
        /**
         * Hosts treated as special for policy 1; after construction it holds either the configured
         * list or defaultHosts, so it is not null.
         */
        private String[] specialHosts;

        public SslErrorProcessor() {
            this.defaultHosts = new String[]{"api-host.example", "cdn-host.example", "static-host.example", "news-host.example", "cdn-host-cn.example"};
            this.specialHosts = null;
            // The setting wins; a null result from an empty setting, a missing special_hosts key
            // or unparsable JSON keeps the built-in list.
            this.specialHosts = loadSpecialHosts();
            if (this.specialHosts == null) {
                this.specialHosts = this.defaultHosts;
            }
            Logger.d("SslErrorProcessor#specialHosts: " + Arrays.toString(this.specialHosts));
        }

        private String[] loadSpecialHosts() {
            String specialHostJSONStr = BaseAppData.inst().getSslErrorSpecialHost();
            if (TextUtils.isEmpty(specialHostJSONStr)) {
                return null;
            }
            try {
                // Expects an object such as {"special_hosts":"a.org,b.org"}; entries are split on
                // commas and not trimmed, so spaces become part of a host name.
                String specialHosts = new JSONObject(specialHostJSONStr).getString("special_hosts");
                String[] hosts = specialHosts.split(",");
                // A value made only of commas, such as ",,", splits to an empty array and falls
                // back to the defaults.
                if (hosts != null && hosts.length != 0) {
                    return hosts;
                }
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Read on every error, so a changed policy applies to the next error without rebuilding
         * the processor.
         */
        public int getErrorPolicy() {
            return BaseAppData.inst().getSslErrorHandle();
        }

        /**
         * Matches the host exactly or as a subdomain: with entry example.org, hosts example.org
         * and a.example.org match, but badexample.org does not because the suffix must include the
         * leading dot. Empty entries are skipped, and an empty or hostless URL gives false.
         */
        public boolean isSpecialHost(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            String[] strArr = this.specialHosts;
            if (strArr == null || strArr.length == 0) {
                return false;
            }
            for (String specialHost : this.specialHosts) {
                if (!TextUtils.isEmpty(specialHost)) {
                    if (host.equals(specialHost)) {
                        return true;
                    }
                    if (host.endsWith("." + specialHost)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private SslErrorHelper() {
    }

    /**
     * Creates the instance on the first call; each call takes the class lock.
     */
    public static SslErrorHelper inst() {
        synchronized (SslErrorHelper.class) {
            if (sInstance == null) {
                synchronized (SslErrorHelper.class) {
                    sInstance = new SslErrorHelper();
                }
            }
        }
        return sInstance;
    }

    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Logging has its own catch so that a failure there, including a null error, does not stop
        // the decision below.
        try {
            Logger.d(TAG, "onReceivedSslError: " + error.getUrl());
            try {
                JSONObject params = new JSONObject().putOpt("sslErrorInfo", error.toString());
                MonitorToutiao.monitorLogSend("sslErrorInfo", params);
            } catch (JSONException e) {
            }
        } catch (Exception e) {
        }
        try {
            int policy = mSslErrorProcessor.getErrorPolicy();
            // Cancels unless the policy is 2, or the policy is 1 and the host is special. A URL on
            // an unlisted host is cancelled under policy 1 but reaches the dialog under policy 2.
            if (policy != SSL_ERROR_IGNORE_ALL
                    && !(policy == SSL_ERROR_IGNORE_INTERNAL && mSslErrorProcessor.isSpecialHost(error.getUrl()))) {
                handler.cancel();
                return;
            }
            Context context = view.getContext();
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            String message = context.getString(R.string.ssl_error);
            // Primary errors not listed keep the generic ssl_error text; the continue prompt is
            // appended in every case.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = context.getString(R.string.ssl_notyetvalid);
                    break;
                case SslError.SSL_EXPIRED:
                    message = context.getString(R.string.ssl_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = context.getString(R.string.ssl_mismatched);
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = context.getString(R.string.ssl_untrusted);
                    break;
            }
            String fullMessage = message + context.getString(R.string.ssl_continue);
            dialog.setTitle(R.string.ssl_warning);
            dialog.setMessage(fullMessage);
            // The handler stays pending until the user chooses: proceed loads the page despite the
            // error, cancel stops it.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ssl_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    handler.proceed();
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.ssl_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int whichButton) {
                    handler.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Cancelling here keeps a failure to build or show the dialog from leaving the request
            // pending.
            if (handler != null) {
                handler.cancel();
            }
        }
    }
}
