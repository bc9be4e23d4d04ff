/*
 * Robolectric tests of BaseTTAndroidObject, the bridge between a web page and the app. setUp
 * starts a server, puts its URL in "wenda.server", and attaches the bridge to a WebView loading a
 * partner.example page. pageCalls encodes a call the way a page's bridge queues it and feeds it to
 * checkBridgeSchema; lastCallback and waitForCallback read the app's answer from the WebView's
 * last evaluated JavaScript. The tests cover a call the server grants, a call it does not, a
 * download asked for by an outside page, and a certificate error in the in-app browser.
 */
package com.ss.android.newmedia.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.downloadlib.core.download.SsDownloadManager;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.app.BrowserFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class JsBridgeJobTest {
    private StandInServer server;
    private Activity activity;
    private WebView webView;
    private BaseTTAndroidObject bridge;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        // The page's host, partner.example, is the domain the first test grants calls to.
        webView.loadUrl("https://partner.example/promo.html");
        bridge = new BaseTTAndroidObject(BaseAppData.inst(), activity);
        bridge.setWebView(webView);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("wenda.server");
    }

    // what a page's bridge does: it queues the call, the app fetches the queue as base64 JSON;
    // the app answers by running ToutiaoJSBridge._handleMessageFromToutiao(...) in the page
    private void pageCalls(String callbackId, String func, JSONObject params) throws Exception {
        // One call message: its type, the id the answer must echo, the function name, its
        // parameters and JSSDK 2.
        JSONObject msg = new JSONObject().put("__msg_type", "call").put("__callback_id", callbackId)
                .put("func", func).put("params", params).put("JSSDK", 2);
        // The one-message JSON array is UTF-8 encoded as base64; NO_WRAP keeps it on one line so
        // it can be appended to the schema URL.
        String queue = Base64.encodeToString(new JSONArray().put(msg).toString().getBytes("UTF-8"), Base64.NO_WRAP);
        bridge.checkBridgeSchema("bytedance://private/setresult/SCENE_FETCHQUEUE&" + queue);
        // Draining the looper runs the work the bridge posted for the call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject lastCallback() throws Exception {
        String url = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "ToutiaoJSBridge._handleMessageFromToutiao(";
        // The evaluated script is given as the failure message, so a wrong answer shows what was
        // run.
        assertTrue(url, url.startsWith(prefix));
        // Strips the prefix and the closing ')' to leave the JSON argument, e.g. ...(
        // {"__callback_id":"cb_copy",...} ) gives the object.
        return new JSONObject(url.substring(prefix.length(), url.length() - 1));
    }

    /**
     * Up to 100 tries 30 ms apart; the id is matched with its quotes so it is found as a JSON
     * string. Returns quietly on timeout.
     */
    private void waitForCallback(String callbackId) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(webView).getLastEvaluatedJavascript();
            if (url != null && url.contains("\"" + callbackId + "\"")) {
                return;
            }
            Thread.sleep(30);
        }
    }

    @Test
    public void aPartnerPageGrantedByTheServerMayCopyToTheClipboard() throws Exception {
        // The server allows copyToClipboard for client "client-1" on partner.example.
        server.newmedia.grantJsCalls("partner.example", "client-1", "copyToClipboard");

        // config, sent with the client id first, has its answer polled for; the copy call's answer
        // is read right after pageCalls.
        pageCalls("cb_config", "config", new JSONObject().put("client_id", "client-1"));
        waitForCallback("cb_config");
        // Code 1 means config was accepted.
        assertEquals(1, lastCallback().getJSONObject("__params").getInt("code"));

        pageCalls("cb_copy", "copyToClipboard", new JSONObject().put("content", "invite code 42"));
        JSONObject callback = lastCallback();
        assertEquals("cb_copy", callback.getString("__callback_id"));
        assertEquals(1, callback.getJSONObject("__params").getInt("code"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aCallNotAllowedForThePagesDomainAnswersCodeMinusOne() throws Exception {
        // No grant was published, so the call is refused with code -1.
        pageCalls("cb_copy", "copyToClipboard", new JSONObject().put("content", "x"));
        JSONObject callback = lastCallback();
        assertEquals("cb_copy", callback.getString("__callback_id"));
        assertEquals(-1, callback.getJSONObject("__params").getInt("code"));
    }

    @Test
    public void aPageOutsideTheAppsDomainsStartsNoDownload() throws Exception {
        // Storage permission is granted, so the missing download cannot come from a denied
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String apk = "http://api.example/download/app.apk?size=1000";
        // Uri.encode keeps the APK URL's own ? and = inside download_url.
        bridge.reportLocalEvent("bytedance://download_app?app_name=Demo&download_url=" + Uri.encode(apk));
        shadowOf(Looper.getMainLooper()).idle();
        // No short info for the URL means no download was queued for it.
        assertNull(SsDownloadManager.getInstance(activity).queryShortInfo(apk));
    }

    @Test
    public void aCertificateErrorOnAPageCancelsItsLoadWithoutOfferingToGoOn() {
        Uri uri = Uri.parse("sslocal://webview?url=" + Uri.encode("https://partner.example/promo.html"));
        AdsAppActivity router = Robolectric.buildActivity(AdsAppActivity.class, new Intent(Intent.ACTION_VIEW, uri)).create().get();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(router).getNextStartedActivity()).setup().get();
        WebView page = ((BrowserFragment) browser.getSupportFragmentManager().findFragmentById(R.id.content_view)).mWebview;
        // A one-element array lets the anonymous handler record that cancel was called.
        final boolean[] cancelled = new boolean[1];
        // Only cancel is overridden, so the test sees whether the client cancels the load.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // Calls the page's WebViewClient directly with an untrusted-certificate error and no
        // certificate.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://partner.example/promo.html"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        // No dialog at all means the user is never asked whether to continue.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
