/*
 * Posts user-written content to a platform through ShareApiThread in mode 1. parseIntent extends
 * the base parsing by choosing the key under which the content is posted. submit checks the
 * network, login and platform availability before building the request, and opens
 * AuthorizeActivity with request code 10005 when not authorized.
 */
package com.ss.android.article.common.share.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.UiUtils;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.article.share.activity.ShareBaseActivity;
import com.ss.android.article.share.api.ShareApiThread;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.common.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareUgcActivity extends ShareBaseActivity {
    private long questionId = 0;

    @Override
    protected boolean parseIntent() {
        boolean success = super.parseIntent();
        if (success) {
            contentKey = getIntent().getStringExtra("content_key");
            // An absent or empty content_key extra falls back to the key data, so the text is
            // posted as data=<text>.
            if (TextUtils.isEmpty(contentKey)) {
                contentKey = "data";
            }
            // Accepted only when questionId is positive or shareText is non-empty; a failed base
            // parse also returns false.
            if (questionId > 0 || !TextUtils.isEmpty(shareText)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void submit() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.drawable.button_switch_all,
                    com.ss.android.article.wenda.R.string.search_no_question);
        } else {
            if (accountManager.isLoggedIn() && accountManager.isPlatformAvailable(platform)) {
                String content = shareEditText.getText().toString().trim();
                HashMap<String, String> postParams = new HashMap<>();
                // The content is stored under contentKey first, so a utm entry that shares that
                // key replaces it.
                postParams.put(contentKey, content);
                if (utmMedia != null && utmMedia.getMap() != null) {
                    postParams.putAll(utmMedia.getMap());
                }
                progressBar.setVisibility(View.VISIBLE);
                new ShareApiThread(this, handler, shareContent.getTargetUrl(), postParams, 1).start();
            } else {
                UiUtils.showToast(this, R.drawable.button_switch_all, com.ss.android.article.wenda.R.string.send_failed_title);
                Intent intent = new Intent(this, AuthorizeActivity.class);
                intent.putExtra("platform", platform);
                startActivityForResult(intent, 10005);
            }
        }
    }
}
