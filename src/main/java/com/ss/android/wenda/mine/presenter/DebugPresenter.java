/*
 * Backs a debug list screen. The six toggle callbacks only change the list view's empty state or
 * refresh it. Other actions start a QR scan, set the TTNet debug flag and mode, or read typed text
 * from edit items found by key and open it as a webview page or a Flutter route. Scan results with
 * a local scheme are opened in the app. Network URLs that carry the log path instead have their
 * host and port shown through the view's error display.
 */
package com.ss.android.wenda.mine.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.ttnet.config.TtnetConfig;
import com.ss.android.article.wenda.utils.QrCodeLauncher;
import com.ss.android.module.depend.IFlutterDepend;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.mine.item.EditItem;
import com.ss.android.wenda.mine.item.MineItem;
import com.ss.android.wenda.mine.view.MineListView;

import java.net.MalformedURLException;
import java.net.URL;

public class DebugPresenter extends AbsMvpPresenter<MineListView> {
    public DebugPresenter(Context context) {
        super(context);
    }

    /**
     * Both TTNet toggles only call showEmpty on the view, and neither changes TTNet settings.
     */
    public void onTtnetEnabledTap() {
        getMvpView().showEmpty();
    }

    public void onTtnetDisabledTap() {
        getMvpView().showEmpty();
    }

    /**
     * Both dynamic toggles only hide the view's empty state.
     */
    public void  onDynamicEnabledTap() {
        getMvpView().hideEmpty();
    }

    public void  onDynamicDisabledTap() {
        getMvpView().hideEmpty();
    }

    /**
     * Both Flutter toggles only ask the view to refresh.
     */
    public void onFlutterEnabledTap() {
        getMvpView().refresh();
    }

    public void onFlutterDisabledTap() {
        getMvpView().refresh();
    }


    public void startScanForResult(Fragment fragment, int requestCode) {
        QrCodeLauncher.startQrCodeScan(fragment, requestCode);
    }

    public void openFlutterHomepage() {
        // The Flutter service may be missing from the locator, and then nothing opens.
        IFlutterDepend service = ServiceLocator.getService(IFlutterDepend.class);
        if (service != null) {
            service.openDynamicHomepage(getContext());
        }
    }

    public void setTtnetDebug(boolean debug) {
        // Writes a static field, so the flag applies to every reader of TtnetConfig in the
        // process, not just this screen.
        TtnetConfig.isDebug = debug;
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void applyTtnetMode(boolean check) {
        // A true check selects mode 1 and a false check selects mode 0 on the shared TtnetConfig
        // instance.
        TtnetConfig instance = TtnetConfig
                .getInstance(getContext().getApplicationContext());
        if (check) {
            instance.setMode(1);
        } else {
            instance.setMode(0);
        }
    }

    public void jumpToWebview() {
        MineItem item = getMvpView().findItem("jump_to_webview");
        // The item must exist and be an EditItem; otherwise the call does nothing.
        if (item == null || !(item instanceof EditItem)) {
            return;
        }
        String url = ((EditItem) item).getText();
        if (url == null) {
            return;
        }
        // The trimmed text is appended as is, with no encoding, as the url parameter of a local
        // webview scheme. tryConvertScheme may rewrite it before it is opened.
        url = AppLinkRouterActivity.tryConvertScheme("sslocal://webview?url=" + url.trim());
        AppDownloadUtils.openAdsApp(getContext(), url, null);
    }

    public void jumpToFlutter() {
        MineItem item = getMvpView().findItem("jump_to_flutter");
        if (item == null || !(item instanceof EditItem)) {
            return;
        }
        String url = ((EditItem) item).getText();
        if (url == null) {
            return;
        }
        // An empty string after trimming still reaches createRouteIntent as the route.
        url = url.trim();
        IFlutterDepend service = ServiceLocator.getService(IFlutterDepend.class);
        if (service != null) {
            Intent intent = service.createRouteIntent(getContext(), url, null, false);
            // An activity starts only when both the service and its intent exist.
            if (intent != null) {
                getContext().startActivity(intent);
            }
        }
    }

    @Override public void onActivityResult(final int requestCode, final int resultCode,
        final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only request code 1024 is handled; results for any other code stop after the base call.
        if (requestCode == 1024) {
            String response = data.getStringExtra("SCAN_RESULT");
            // Empty or missing SCAN_RESULT text ends handling.
            if (TextUtils.isEmpty(response)) {
                return;
            }
            // Scheme prefixes are opened in the app. Any other text must be an http or https URL
            // that contains the log path marker.
            if (response.startsWith("sslocal") || response.startsWith("snssdk")) {
                AppDownloadUtils.openAdsApp(getContext(), response, null);
            } else if (URLUtil.isNetworkUrl(response) && response.contains("bytedance/log")) {
                // A URL that fails to parse is dropped without any feedback.
                try {
                    URL url=new URL(response);
                    String host= url.getHost();
                    // getPort returns -1 when the URL has no explicit port, so the shown text then
                    // ends in ":-1".
                    int port = url.getPort();
                    getMvpView().showError(host + ":" + port);
                } catch (MalformedURLException e) {
                }
            }
        }
    }
}
