// Stand-in for the maker's payment SDK: how the payment pages' web views answer SSL errors.
package com.ss.android.pay;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

public interface PaySslErrorHandler {
    void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);
}
