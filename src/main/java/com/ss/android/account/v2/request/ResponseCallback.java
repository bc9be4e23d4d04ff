/*
 * Result contract: a typed success value, or an error code, message and payload.
 */
package com.ss.android.account.v2.request;

public interface ResponseCallback<T> {
	void onSuccess(T result);
	void onError(int errorCode, String errorMessage, Object errorData);
}
