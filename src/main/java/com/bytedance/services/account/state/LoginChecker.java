/*
 * Contract reporting whether a user is currently logged in.
 */
package com.bytedance.services.account.state;

public interface LoginChecker {

    boolean isLoggedIn();
}
