/*
 * Static helpers for the answer detail screen: answer actions (report, favorite, comment switch,
 * delete) and URL routing for the answer WebView. Each action first updates or confirms locally
 * and then sends the request through WendaApiCalls, and results come back on callbacks as toasts,
 * bus events or closing the Activity. shouldOverrideUrl decides which navigations the WebView
 * loads itself. It passes "bytedance" scheme URLs to handleBridgeUrl, which dispatches on the URI
 * host to an AnswerDetailCallback supplied by the screen. State shared across screens lives in
 * AppData and in the static webViewHelper.
 */
package com.ss.android.wenda.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bytedance.article.common.helper.DialogHelper;
import com.bytedance.article.common.utils.BrowserUtils;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.report.model.ReportModel;
import com.ss.android.article.common.bus.event.AnswerChangeEvent;
import com.ss.android.article.common.bus.event.FollowStateChangeEvent;
import com.ss.android.common.app.WebViewTweaker;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.newmedia.app.AppLinkRouterActivity;
import com.ss.android.newmedia.urlhandler.UrlHandler;
import com.ss.android.newmedia.urlhandler.UrlHandlerFactory;
import com.ss.android.newmedia.helper.StatHelper;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.theme.ThemeConfig;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.network.WendaApiCalls;

public class AnswerDetailActions {

    /**
     * Shared by all callers; shouldOverrideUrl reports each http navigation to it and skips
     * tracking when it has been set to null.
     */
    public static StatHelper webViewHelper = new StatHelper();

    /**
     * WebView 黑科技
     */
    public static void tweakWebView() {
        // The three AppData flags are passed straight through, so the WebView tweaks follow the
        // app's current settings.
        AppData appData = AppData.getInstance();
        WebViewTweaker.tryTweakWebCoreHandler(appData.isHackWebcoreHandler(), appData.isHackWebcoreHandlerZte(), appData.isHackWebcoreHandlerAll());
    }

    /**
     * 举报回答
     */
    public static void reportAnswer(Activity context, Answer answer, String reportCategory) {
        if (answer == null) {
            return;
        }
        // An answer with an empty id gets no dialog. A non-empty id is parsed to a long and sent
        // as report type 5, with the caller's category as the report content.
        if (!TextUtils.isEmpty(answer.ansid)) {
            DialogHelper helper = new DialogHelper(context);
            ReportModel report = new ReportModel();
            report.setReportType(5);
            report.setReportId(StringParseUtils.parseLong(answer.ansid));
            report.setReportContent(reportCategory);
            helper.setShowResultToast(true);
            helper.showDialog(report);
        }
    }


    /**
     * 收藏回答
     */
    public static void repinAnswer(final Context context, final Answer answer, final boolean repin, String logExtra) {
        if (answer == null) {
            return;
        }
        // The local flag is written before the request and is restored on failure. repin true
        // stores and sends 0; repin false stores and sends 1.
        answer.is_repin = repin ? 0 : 1;
        WendaApiCalls.repinAnswer("", String.valueOf(answer.ansid), repin ? 0 : 1, new Callback<SimpleApiResponse<Void>>() {
            @Override
            public void onResponse(Call<SimpleApiResponse<Void>> call, SsResponse<SimpleApiResponse<Void>> response) {

                BusProvider.post(new FollowStateChangeEvent());
            }

            @Override
            public void onFailure(Call<SimpleApiResponse<Void>> call, Throwable t) {
                answer.is_repin = repin ? 1 : 0;
                ToastUtils.showToast(context, R.string.wd_action_error_text);
            }
        }, logExtra);
    }

    public static void allowComment(Answer answer, String logExtra) {
        if (answer == null) {
            return;
        }
        // The request's result is ignored, and the local fields below are set as soon as the call
        // is issued. The UI therefore shows comments as allowed whether or not the server accepts
        // the change.
        WendaApiCalls.operateAnswerComment(String.valueOf(answer.ansid), logExtra, 1, new Callback<SimpleApiResponse>() {
            @Override
            public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse> response) {

            }

            @Override
            public void onFailure(Call<SimpleApiResponse> call, Throwable t) {

            }
        });
        answer.can_comment = 1;
        answer.is_ban_comment = 0;
    }

    public static void banComment(Answer answer, String logExtra) {
        if (answer == null) {
            return;
        }
        // As in allowComment, the callbacks are empty and the local state is switched to banned
        // right after the request is issued, without waiting for a reply.
        WendaApiCalls.operateAnswerComment(String.valueOf(answer.ansid), logExtra, 0, new Callback<SimpleApiResponse>() {
            @Override
            public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse> response) {

            }

            @Override
            public void onFailure(Call<SimpleApiResponse> call, Throwable t) {

            }
        });

        answer.can_comment = 0;
        answer.is_ban_comment = 1;
    }

    /**
     * 删除回答
     */
    public static void deleteAnswer(final Context context, final Answer answer, final String logExtra) {
        if (answer == null) {
            return;
        }
        // Nothing is sent until the user presses OK; Cancel has no listener, so it only dismisses
        // the dialog.
        AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(context);
        builder.setMessage(R.string.tip_delete_answer);
        builder.setNegativeButton(R.string.label_cancel, null);
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                WendaApiCalls.deleteAnswer(String.valueOf(answer.ansid), logExtra, new Callback<SimpleApiResponse>() {
                    @Override
                    public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse> response) {
                        // A missing response or body returns early, so the screen stays open and
                        // no toast is shown.
                        if (response == null || response.body() == null) {
                            return;
                        }
                        // The change event (with 1 as its third argument) is posted only when the
                        // API reports success. The Activity below is finished whenever a body
                        // arrived, even if the API call was not OK.
                        if (response.body().isApiOk()) {
                            if (answer != null) {
                                BusProvider.post(new AnswerChangeEvent(answer.ansid, answer.qid, 1));
                            }
                        }
                        // finish() is only possible when the dialog was built from an Activity
                        // context; any other Context leaves the screen as it is.
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse> call, Throwable t) {
                        ToastUtils.showToast(context, R.string.delete_fail);
                    }
                });
            }

        });
        builder.show();
    }

    /**
     * 某些情况下不需要处理，直接返回false
     */
    public static boolean shouldOverrideUrl(WebView view, String url, AnswerDetailCallback callback) {

        String scheme;
        Uri uri = null;

        // Returning true means the WebView does not load the URL itself. A URL that fails to parse
        // or has no scheme is therefore swallowed; for example "foo" has no scheme and is dropped.
        try {
            uri = Uri.parse(url);
            scheme = uri.getScheme();
        } catch (Exception e) {
            scheme = null;
        }

        if (uri == null || scheme == null) {
            return true;
        }

        if (scheme.equals("bytedance")) { // 进行JS桥接调用
            handleBridgeUrl(view, url, callback);
            return true;
        } else if (HttpUtils.isHttpUrl(url)) {
            view.setTag(R.id.webview_client_transform_key, null);
            view.setTag(R.id.webview_transform_key, null);
            view.setTag(R.id.webview_support_js, null);
            if (webViewHelper != null) {
                webViewHelper.trackUrl(view, url);
            }
            return false;
        } else if (scheme.equals("about") || "about:blank".equals(url)) {
            view.setTag(R.id.webview_transform_key, null);
            return false;
        }

        // Any other scheme is never loaded in the WebView. sslocal and localsdk URLs are first
        // converted by the router, then dropped if AppData intercepts them, otherwise handed to
        // openAdsApp. An exception at any step also ends in true.
        try {
            // 解决sslocal schema 和 localsdk schema
            if (scheme.equals("sslocal") || scheme.equals("localsdk")) {
                url = AppLinkRouterActivity.tryConvertScheme(url);
            }

            if (AppData.getInstance().isInterceptUrl(url)) {
                return true;
            }

            AppDownloadUtils.openAdsApp(view.getContext(), url);

            return true;
        } catch (Exception e) {
            // ignore
        }
        return true;
    }

    /**
     * Runs only for "bytedance" scheme URLs. The URI host selects the action, several hosts are
     * accepted and do nothing, and any unknown host is forwarded to callback.openUri.
     */
    private static void handleBridgeUrl(WebView view, String url, AnswerDetailCallback callback) {
        Uri uri = null;

        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            // ignore
        }

        if (uri == null) {
            return;
        }

        AppData appData = AppData.getInstance();

        Context context = view.getContext();


        String host = uri.getHost();

        if ("domReady".equals(host)) { // 页面DOM准备完毕
            callback.bindWebView(view);
        } else if ("large_image".equals(host)) { // 点击大图btn
            String picUrl = uri.getQueryParameter("url");
            String index = uri.getQueryParameter("index");
            // A missing or non-numeric index falls back to 0; for example "index=abc" opens the
            // first image.
            int idx = 0;
            try {
                idx = Integer.parseInt(index);
            } catch (NumberFormatException e) {
                // ignore
            }
            callback.onLoadImage(picUrl, idx);
        } else if ("origin_image".equals(host) || "show_image".equals(host)) {


        } else if ("toggle_image".equals(host)) { // 切换大图
            // The persisted counter controls the hint. At 0 a tap only raises it to 1, and at 1 it
            // becomes 2 and the dialog is shown. From 2 on nothing happens, so the hint appears at
            // most once per counter reset.
            int current = appData.getClickShowLargeImageBtn();
            if (current == 1) {
                appData.setClickShowLargeImageBtn(current + 1);
                AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(view.getContext());
                builder.setTitle(R.string.ss_hint);
                builder.setMessage(R.string.detail_show_large_image_dlg);
                builder.setPositiveButton(context.getString(R.string.ss_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming switches AppData to flow mode 1. Cancelling leaves the mode
                        // unchanged, but the counter has already moved past the hint.
                        appData.setFlowMode(1);
                    }
                });
                builder.setNegativeButton(context.getString(R.string.ss_cancel), null);
                builder.show();
            } else if (current < 1) {
                appData.setClickShowLargeImageBtn(current + 1);
            }
        } else if ("finish_content".equals(host) || "finish_comment".equals(host) || "read_content".equals(host)) {

        } else if ("contentchanged".equals(host)) {


        } else if ("user_profile".equals(host)) {
            try {
                // A missing or malformed user_id makes parseLong throw, and the catch below
                // ignores the link. Only positive ids reach onNotificationHandled.
                long userId = Long.parseLong(uri.getQueryParameter("user_id"));
                if (userId > 0) {
                    String action = uri.getQueryParameter("action");
                    if ("digg".equals(action) || "bury".equals(action)) {

                    } else if ("repin".equals(action)) {

                    }
                    appData.onNotificationHandled(context, userId, "", "", "com", true);
                }
            } catch (Exception e) {
            }
        } else if ("click_source".equals(host) || "media_account".equals(host)) {

        } else if ("open_origin_url".equals(host)) {
            try {
                String originUrl = uri.getQueryParameter("url");

                // Only http(s) targets are opened; other values in the url parameter are ignored.
                if (HttpUtils.isHttpUrl(originUrl)) {
                    openOriginUrl(view, originUrl, true);
                }
            } catch (Exception e) {
                // ignore
            }
        } else if ("article_impression".equals(host)) {
            try {
                // Missing parameters default to 0, and an impression is recorded only when the
                // page's answer has an id and groupid is positive.
                long groupID = MiscUtils.parseLong(uri.getQueryParameter("groupid"), 0);
                long itemID = MiscUtils.parseLong(uri.getQueryParameter("item_id"), 0);
                int aggrType = MiscUtils.parseInt(uri.getQueryParameter("aggr_type"), 0);
                Answer answer = callback.getAnswer();
                if (answer != null && !TextUtils.isEmpty(answer.ansid) && groupID > 0) {
                    AppData.getInstance().recordSubjectImpression(StringParseUtils.parseLong(answer.ansid), groupID, itemID, aggrType);
                }
            } catch (Exception e) {
                // ignore
            }
        } else {
            callback.openUri(uri);
        }
    }


    /**
     * Configured URL handlers get the URL first, in the order of AppData's list, and the first one
     * that accepts it stops the loop. When none does, or tryUiListener is false, the system
     * browser opens it. The current page URL is passed as referer only if it is http(s).
     */
    private static void openOriginUrl(WebView webView, String openUrl, boolean tryUiListener) {
        try {
            boolean handled = false;
            int[] list = AppData.getInstance().getOpenSrcBrowserList();
            if (tryUiListener && list != null && list.length > 0) {
                for (int type : list) {
                    final UrlHandler handler = UrlHandlerFactory.getHandler(type);
                    if (handler != null && handler.handleUrl(webView.getContext(), openUrl)) {
                        handled = true;
                        break;
                    }
                }
            }
            if (!handled) {
                String referer = webView.getUrl();
                referer = !HttpUtils.isHttpUrl(referer) ? null : referer;
                BrowserUtils.openBrowser(webView.getContext(), openUrl, true, referer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
