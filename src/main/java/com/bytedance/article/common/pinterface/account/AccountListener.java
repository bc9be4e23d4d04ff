/*
 * Callbacks receiving a changed long user id or an updated UserModel.
 */
package com.bytedance.article.common.pinterface.account;

import com.ss.android.account.model.UserModel;

public interface AccountListener {
	void onUserIdChanged(long newId);

	void onUserUpdated(UserModel userModel);
}
