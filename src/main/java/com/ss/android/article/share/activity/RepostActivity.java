/*
 * Shows a repost screen for one social platform and posts the edited text, with the item's ids and
 * UTM fields, to the share content's target URL. It extends the base parsing with an item check,
 * and a screen without item info or with a non-positive group id is closed. Before posting, submit
 * checks in turn the network, the login, the platform authorization and Sina Weibo token expiry. A
 * failed login or authorization check opens AuthorizeActivity under request code 10005, which the
 * base class handles on return. The post runs on ShareApiThread, which reports back through the
 * base class's handler.
 */
package com.ss.android.article.share.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.SpipeData;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.account.model.AccountPlatform;
import com.ss.android.article.share.R;
import com.ss.android.article.share.api.ShareApiThread;
import com.ss.android.article.share.entity.ShareItemIdInfo;
import com.ss.android.common.util.NetworkUtils;

import java.util.HashMap;

public class RepostActivity extends ShareBaseActivity {

    private ShareItemIdInfo shareItemInfo;

    @Override
    protected boolean parseIntent() {
        // Fills platform, share content and UTM fields; a rejection by the base class, as well as
        // the item checks below, closes the screen.
        if (!super.parseIntent()) {
            return false;
        }
        // The static start helper adds "item_info" only when it is non-null, so a launch without
        // it ends here with the screen closed.
        shareItemInfo = (ShareItemIdInfo) getIntent().getSerializableExtra("item_info");
        if (shareItemInfo == null || shareItemInfo.mGroupId <= 0) {
            return false;
        }
        // The base class reads the same extra but may leave it null; this adds the default "text",
        // which becomes the form key of the posted text, for example text=... .
        contentKey = getIntent().getStringExtra("content_key");
        if (TextUtils.isEmpty(contentKey)) {
            contentKey = "text";
        }
        return true;
    }

    @Override
    protected void submit() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            UIUtils.displayToastWithIcon(this, R.drawable.close_popup_textpage, R.string.ss_comment_error_no_network);
            return;
        }

        if (!accountManager.isLoggedIn()) {
            UIUtils.displayToastWithIcon(this, R.drawable.close_popup_textpage, R.string.ss_error_not_login);
            Intent intent = new Intent(this, AuthorizeActivity.class);
            intent.putExtra("platform", platform);
            // 10005 is the request code that onActivityResult in the base class intercepts to read
            // the repeat-bind flag.
            startActivityForResult(intent, 10005);
            return;
        }

        if (!accountManager.isPlatformAvailable(platform)) {
            UIUtils.displayToastWithIcon(this, R.drawable.close_popup_textpage, R.string.ss_error_not_login);
            Intent intent = new Intent(this, AuthorizeActivity.class);
            intent.putExtra("platform", platform);
            startActivityForResult(intent, 10005);
            return;
        }

        if ("sina_weibo".equals(platform)) {
            // A negative update time is taken as an expired Weibo binding, so the expiry dialog is
            // shown instead of posting.
            if (AccountPlatform.sinaWeibo.updateTime < 0) {
                SpipeData.getInstance().showExpiredDialog("sina_weibo", this);
                return;
            }
        }

        // Hook that is empty in the base class; it runs only after every gate above has passed.
        onPlatformSelected(platform);
        progressBar.setVisibility(View.VISIBLE);
        String text = shareEditText.getText().toString().trim();
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put(contentKey, text);

        // UTM pairs go in before the fixed keys, so a UTM entry named "platform" or "group_id" is
        // replaced by the values written below.
        if (utmMedia != null && utmMedia.getMap() != null) {
            queryParams.putAll(utmMedia.getMap());
        }
        queryParams.put("platform", platform);
        queryParams.put("group_id", String.valueOf(shareItemInfo.mGroupId));
        queryParams.put("aggr_type", String.valueOf(shareItemInfo.mAggrType));
        queryParams.put("item_id", String.valueOf(shareItemInfo.mItemId));
        queryParams.put("share_type", String.valueOf(shareItemInfo.mShareType));
        // The ad id is sent only for a positive id; 0 or less leaves the key out.
        if (shareItemInfo.adId > 0) {
            queryParams.put("ad_id", String.valueOf(shareItemInfo.adId));
        }
        // The result comes back as message 10 or 11 in handleMsg, which hides the progress bar
        // shown above.
        new ShareApiThread(this, handler, shareContent.getTargetUrl(), queryParams, 1).start();
    }
}
