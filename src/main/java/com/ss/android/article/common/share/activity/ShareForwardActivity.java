/*
 * Submits a forward of the shared content to the selected platform. When the network is up and the
 * account is logged in with that platform available, it collects the edited text and tracking
 * parameters into a post map and starts a ShareApiThread in mode 2 with the inherited handler.
 * Otherwise it shows a toast, and when not authorized it also opens AuthorizeActivity with request
 * code 10005.
 */
package com.ss.android.article.common.share.activity;

import android.content.Intent;
import android.view.View;

import com.bytedance.common.utility.UiUtils;
import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.article.share.activity.ShareBaseActivity;
import com.ss.android.article.share.api.ShareApiThread;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.common.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareForwardActivity extends ShareBaseActivity {
    @Override
    protected void submit() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiUtils.showToast(this, R.drawable.button_switch_all, com.ss.android.article.wenda.R.string.post_forward_no_network_hint);
        } else {
            if (accountManager.isLoggedIn() && accountManager.isPlatformAvailable(platform)) {
                String content = shareEditText.getText().toString().trim();
                HashMap<String, String> postParams = new HashMap<>();
                postParams.put("forward_to", platform);
                // The utm map is copied before forward_content, utm_medium and utm_campaign are
                // put, so those later keys replace any entries of the same name from the map.
                if (utmMedia != null && utmMedia.getMap() != null) {
                    postParams.putAll(utmMedia.getMap());
                }
                postParams.put("forward_content", content);
                postParams.put("utm_medium", utmMedium);
                postParams.put("utm_campaign", utmCampaign);

                progressBar.setVisibility(View.VISIBLE);
                new ShareApiThread(this, handler, shareContent.getTargetUrl(), postParams, 2).start();
            } else {
                UiUtils.showToast(this, R.drawable.button_switch_all, com.ss.android.article.wenda.R.string.send_failed_title);
                Intent intent = new Intent(this, AuthorizeActivity.class);
                intent.putExtra("platform", platform);
                startActivityForResult(intent, 10005);
            }
        }
    }
}
