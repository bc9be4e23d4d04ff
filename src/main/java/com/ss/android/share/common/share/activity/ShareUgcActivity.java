/*
 * Share screen for user-generated content that posts the edited text under a configurable key.
 * parseIntent adds to the base parsing by reading content_key, which defaults to "data". submit
 * checks the network, then either posts through ShareApiThread with type 1 or shows a
 * not-logged-in toast and starts AuthorizeActivity for request 10005.
 */
package com.ss.android.share.common.share.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ss.android.account.activity.AuthorizeActivity;
import com.ss.android.article.share.R;
import com.ss.android.article.share.activity.ShareBaseActivity;
import com.ss.android.article.share.api.ShareApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;

import java.util.HashMap;

/**
 * Ugc的分享转发
 */
public class ShareUgcActivity extends ShareBaseActivity {

	private long replyId;

	@Override
	protected boolean parseIntent() {
		boolean success = super.parseIntent();
		if(success) {
			Intent intent = getIntent();
			contentKey = intent.getStringExtra("content_key");
			if(TextUtils.isEmpty(contentKey)) {
				contentKey = "data";
			}
			// Accepted only if the base parse succeeded and either replyId is positive or
			// shareText is non-empty. replyId is private and never assigned in this class, so it
			// holds 0, and acceptance rests on shareText.
			return replyId > 0 || !TextUtils.isEmpty(shareText);
		} else {
			return false;
		}
	}

	@Override
	protected void submit() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showToast(this, R.string.ss_comment_error_no_network, R.drawable.close_popup_textpage);
			return;
		}

		if (accountManager.isLoggedIn() && accountManager.isPlatformAvailable(platform)) {
			String forwardContent = shareEditText.getText().toString().trim();

			// set post params
			HashMap<String, String> postData = new HashMap<String, String>();
			// The trimmed text goes in first under contentKey, so a utmMedia entry with the same
			// key would replace it.
			postData.put(contentKey, forwardContent);
			if (utmMedia != null && utmMedia.getMap() != null) {
				postData.putAll(utmMedia.getMap());
			}

			progressBar.setVisibility(View.VISIBLE);
			ShareApiThread apiThread = new ShareApiThread(this,
					handler, shareContent.getTargetUrl(), postData,
					1);
			apiThread.start();
		} else {
			ToastUtils.showToast(this, R.string.ss_error_not_login, R.drawable.close_popup_textpage);
			Intent intent = new Intent(this, AuthorizeActivity.class);
			intent.putExtra("platform", platform);
			startActivityForResult(intent, 10005);
		}
	}
	
}
