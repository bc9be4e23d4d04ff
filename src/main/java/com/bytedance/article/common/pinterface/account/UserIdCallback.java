/*
 * Single-method callback receiving a boxed Long user id, which can be null.
 */
package com.bytedance.article.common.pinterface.account;

public interface UserIdCallback {
	void onUserId(Long userId);
}
