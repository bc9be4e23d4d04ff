/*
 * Posts the user's forward text to a target platform through ShareApiThread, or asks the user to
 * authorize first. submit checks the network first. A logged-in user with the platform available
 * gets post parameters built, the progress bar shown and the thread started, with results arriving
 * on the inherited handler. Otherwise a not-logged-in toast is shown and AuthorizeActivity starts
 * for request 10005.
 */
package com.ss.android.share.common.share.activity;

import android.content.Intent;
import android.view.View;

import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.article.share.activity.ShareBaseActivity;
import com.ss.android.article.share.api.ShareApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.share.common.share.R;

import java.util.HashMap;

/**
 * 分享转发Activity
 */
public class ShareForwardActivity extends ShareBaseActivity {

	@Override
	protected void submit() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showToast(this, R.string.post_forward_no_network_hint, com.ss.android.article.share.R.drawable.close_popup_textpage);
			return;
		}
		if (accountManager.isLoggedIn() && accountManager.isPlatformAvailable(platform)) {
			String forwardContent = shareEditText.getText().toString().trim();

			// set post params
			HashMap<String, String> postData = new HashMap<String, String>();
			postData.put("forward_to", platform);
			// forward_to goes in before the utmMedia map and can be replaced by it.
			// forward_content, utm_medium and utm_campaign are put afterwards and override
			// same-named map entries.
			if (utmMedia != null && utmMedia.getMap() != null) {
				postData.putAll(utmMedia.getMap());
			}
			postData.put("forward_content", forwardContent);
			postData.put("utm_medium", utmMedium);
			postData.put("utm_campaign", utmCampaign);

			progressBar.setVisibility(View.VISIBLE);
			ShareApiThread apiThread = new ShareApiThread(this,
				handler, shareContent.getTargetUrl(), postData,
				2);
			apiThread.start();
		} else {
			ToastUtils.showToast(this, com.ss.android.article.share.R.string.ss_error_not_login, com.ss.android.article.share.R.drawable.close_popup_textpage);
			Intent intent = new Intent(this, AuthorizeActivity.class);
			intent.putExtra("platform", platform);
			startActivityForResult(intent, 10005);
		}
	}
	
}
