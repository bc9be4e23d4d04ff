/*
 * Adds, removes or replaces AccountStatus objects, and only adding reports a boolean result.
 */
package com.bytedance.article.common.pinterface.account;

public interface ListenerRegistry{
	public boolean addListener(AccountStatus statusListener);
	public void removeListener(AccountStatus statusListener);
	public void replaceListener(AccountStatus statusListener);

}
