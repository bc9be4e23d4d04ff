package com.ss.android.account.activity;

/**
 * Stand-in for the web page that signs in through another platform, which is not rebuilt here:
 * like AuthorizeActivity it answers at once that the user cancelled.
 */
public class AuthActivity extends AuthorizeActivity {
}
