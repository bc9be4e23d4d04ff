/*
 * Wraps ResponseCallback so that nothing is delivered once cancel has run: onSuccess and onError
 * then return at once. Otherwise each call drops the stored handler reference and forwards to
 * handleSuccess or handleError. AccountApiClient stores the handler through setHandler, and
 * presenters call cancel.
 */
package com.ss.android.account.v2.request;

import com.bytedance.common.utility.collection.WeakHandler;

public abstract class SafeCallback<T> implements ResponseCallback<T> {
	private WeakHandler.IHandler handler;
	private boolean cancelled;

	public void setHandler(WeakHandler.IHandler handler) {
		this.handler = handler;
	}
	
	public void cancel() {
		this.cancelled = true;
		handler = null;
	}
	
	@Override
	@Deprecated
	public void onSuccess(T result) {
		if (cancelled) return;
		handler = null;
		this.handleSuccess(result);
	}
	
	public abstract void handleSuccess(T result);

	@Override
	@Deprecated
	public void onError(int errorCode, String errorMessage, Object errorData) {
		if (cancelled) return;
		handler = null;
		this.handleError(errorCode, errorMessage, errorData);
	}

	public abstract void handleError(int errorCode, String errorMessage, Object errorData);
}
