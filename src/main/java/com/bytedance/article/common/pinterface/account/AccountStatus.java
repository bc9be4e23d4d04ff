/*
 * Contract that exposes a token string and accepts int status and type values.
 */
package com.bytedance.article.common.pinterface.account;

public interface AccountStatus {
	String getToken();

	void setStatus(int status);

	void setType(int type);
}
