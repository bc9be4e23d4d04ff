package com.ss.android.article.base.feature.app.jsbridge;

import com.ss.android.common.businessinterface.share.ShareContent;

import org.json.JSONObject;

/**
 * The screen hosting a web page, told what the page's script asked for: a share panel, a picked
 * item, the content or channel to share, an extra payload, a copied link.
 */
public interface ShareActionListener {
    void onItemIdAndSourceSelected(long itemId, String source);

    void onDialogDismissed();

    void onItemIdSelected(long itemId);

    void onShareResult(String keyword, String type);

    void onShareContentReady(ShareContent shareContent);

    void onShareTypeSelected(int type);

    void onExtraJsonReady(JSONObject extraJson);

    void onUrlCopied(String tip);
}
